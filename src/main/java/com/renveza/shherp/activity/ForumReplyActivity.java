/*
 * Shows one forum floor with its replies, and lets the user reply to the floor or to any reply in
 * the list. The floor arrives as a serialized ForumPolicy in the launching intent and is drawn
 * once in onCreate, with each reply becoming a clickable TipTextView. Send posts the trimmed
 * input. On success, a second request fetches the current user so that a matching ForumReply can
 * be added locally. Replies added this way collect in newReplies and are handed back to the caller
 * when back is pressed.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.ForumPolicy;
import com.renveza.shherp.model.ForumReply;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.User;
import com.renveza.shherp.ui.TipTextView;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.DrawableUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.ValueUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

public class ForumReplyActivity extends BaseActivity {
	private CoordinatorLayout coordinatorLayout;
	private LinearLayout replyListLayout;

	private ImageView avatarView;
	private ImageView replyButton;
	private TextView floorText;
	private TextView userNameText;
	private TextView floorHostText;
	private TextView contentText;
	private TextView releaseTimeText;
	private LinearLayout replyPanel;
	private EditText replyInput;
	private TextView sendButton;
	/**
	 * Reply being answered, or null when answering the floor itself. It is set by the reply
	 * button, by a tapped reply row or by the replyPos extra, and it is read when Send is pressed.
	 */
	private ForumReply replyTarget;

	private ForumPolicy policy;
	private int floorHostId;
	private int bbsFloorId;
	private int toId;
	/**
	 * Created lazily with the first locally added reply, so null means nothing was posted and back
	 * behaves normally.
	 */
	private ArrayList<ForumReply> newReplies;

	/**
	 * Hides the panel and the keyboard without clearing the text. v only supplies the window
	 * token, so any attached view of this window works.
	 */
	private void hideReplyInput(View v) {
		replyPanel.setVisibility(View.GONE);
		replyInput.clearFocus();
		InputMethodManager imm =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * Appends one row to replyListLayout, showing the sender nickname as a blue prefix, then the
	 * body, then the creation date as a gray suffix. The reply is kept as the view tag so the
	 * click handler can target that exact reply. The 3dp top margin is converted to pixels for the
	 * device density.
	 */
	private void addReplyView(ForumReply r) {
		TipTextView tv = new TipTextView(replyListLayout.getContext());
		tv.setPrefixText(r.getFromNickname() + "：");
		tv.setPrefixColor(R.color.text_color_blue);
		tv.setSuffixText("  " + DateUtils.formatDate(r.getCreatedTime(), "yyyy-MM-dd"));
		tv.setSuffixColor(R.color.text_color_gray_light);
		tv.setTextColor(ContextCompat.getColor(replyListLayout.getContext(), R.color.text_color_black));
		tv.setTextWithTip(r.getContent());
		tv.setTag(r);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				replyTarget = (ForumReply) view.getTag();
				showReplyInput("", "回复 " + ((ForumReply) view.getTag()).getFromNickname() + "：");
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout
				.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = DensityUtil.dip2px(3);
		tv.setLayoutParams(params);
		replyListLayout.addView(tv);
	}
	/**
	 * Shows the panel with the given hint and prefilled text. It then puts the cursor after the
	 * prefill, so typing continues after a reply prefix; a 5-character prefix gives selection 5.
	 */
	private void showReplyInput(String hint, String text) {
		replyPanel.setVisibility(View.VISIBLE);
		replyInput.setHint(hint);
		replyInput.setText(text);
		replyInput.setFocusable(true);
		replyInput.setFocusableInTouchMode(true);
		replyInput.requestFocusFromTouch();
		replyInput.setSelection(text.length());
		InputMethodManager imm =
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * With r null the reply goes to the floor, using the policy id and its author. Otherwise it
	 * goes to r's floor and r's sender. The loading indicator shown here is hidden in onFinished,
	 * whatever the outcome.
	 */
	private void submitReply(final ForumReply r) {
		final Map<String, Object> p = new HashMap<>();
		if (r == null) {
			p.put("bbsFloorId", policy.getId());
			p.put("toId", policy.getAuthorId());
		} else {
			p.put("bbsFloorId", r.getBbsFloorId());
			p.put("toId", r.getFromId());
		}
		p.put("content", replyInput.getText().toString().trim());
		showLoading("");
		HttpHelper.postWithParams("https://www.server.example/h/bbsFloorReply/", p, new JsonCallback<String>() {
			@Override
			public void onFinished() {
				hideLoading();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
					// A non-success result only hides the loading indicator, leaving the panel
					// open with its text intact.
					if (returnData.isSuccess()) {
						ToastUtils.showShort(ValueUtils.isBlank(returnData.getMsg()) ? "回复成功" : returnData.getMsg());
						// postReplyAsUser reads the reply text from replyInput when its own
						// response arrives, so the text must still be there. hideReplyInput does
						// not clear it.
						postReplyAsUser(r);
						hideReplyInput(replyInput);
					}
				} catch (Exception e) {
					ToastUtils.showShort(e.getMessage());
				}
			}
		});
	}
	/**
	 * Fetches the current user and builds a local copy of the reply just sent, so the list can
	 * show it without reloading the floor. The recipient fields use the same choice as
	 * submitReply: r's sender, or the floor author when r is null.
	 */
	private void postReplyAsUser(final ForumReply r) {
		Map<String, String> p = new HashMap<>();
		showLoading("");
		HttpHelper.getWithQuery("https://www.server.example/h/user/info", p, new JsonCallback<String>() {
			@Override
			public void onFinished() {
				hideLoading();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
					if (returnData.isSuccess()) {
						User user = JSONObject.parseObject(returnData.getContent(), User.class);
						if (user != null) {
							ForumReply reply2add = new ForumReply()
									.setFromId(user.getId())
									.setFromNickname(user.getNickname())
									.setContent(replyInput.getText().toString().trim())
									.setCreatedTime(new Date())
									.setBbsPostId(policy.getBbsPostId())
									.setBbsFloorId(policy.getId())
									.setToId(r != null ? r.getFromId() : policy.getAuthorId())
									.setToNickname(r != null ? r.getFromNickname() : policy.getAuthorNickname())
									.setToPhone(r != null ? r.getFromPhone() : policy.getAuthorPhone());
							addToReplyList(reply2add);
							// The list layout stays hidden when the floor started with no replies,
							// so the first local reply must make it visible.
							if (replyListLayout.getVisibility() != View.VISIBLE) {
								replyListLayout.setVisibility(View.VISIBLE);
							}
							addReplyView(reply2add);
							replyInput.setText("");
						}
					}
				} catch (Exception e) {
					ToastUtils.showShort(e.getMessage());
				}
			}
		});
	}
	private void addToReplyList(ForumReply reply) {
		if (newReplies == null) {
			newReplies = new ArrayList<>(1);
		}
		newReplies.add(reply);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_reply);
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.rl_content);
		replyListLayout = (LinearLayout) findViewById(R.id.ll_replyList);
		avatarView = (ImageView) findViewById(R.id.icon);
		replyButton = (ImageView) findViewById(R.id.iv_reply);
		releaseTimeText = (TextView) findViewById(R.id.tv_releaseTime);
		userNameText = (TextView) findViewById(R.id.tv_userName);
		floorHostText = (TextView) findViewById(R.id.tv_floorHost);
		floorText = (TextView) findViewById(R.id.tv_floor);
		contentText = (TextView) findViewById(R.id.tv_content);
		replyPanel = (LinearLayout) findViewById(R.id.ll_reply);
		sendButton = (TextView) findViewById(R.id.tv_replyBBS);
		replyInput = (EditText) findViewById(R.id.et_replyBBS);
		initTitleBar();
		// Missing int extras default to -1. The "item" extra must hold the ForumPolicy, because
		// policy is dereferenced right away.
		floorHostId = getIntent().getIntExtra("floorHostId", -1);
		bbsFloorId = getIntent().getIntExtra("bbsFloorId", -1);
		toId = getIntent().getIntExtra("toId", -1);
		policy = (ForumPolicy) getIntent().getSerializableExtra("item");
		setTitleText(policy.getFloor() + "楼");

		x.image().bind(avatarView, "", HttpHelper.placeholderCircularOptions(R.mipmap.logo));
		userNameText.setText(policy.getAuthorNickname());
		// The floor-host label shows only when the floorHostId extra equals this floor's author
		// id.
		floorHostText.setVisibility(floorHostId == policy.getAuthorId() ? View.VISIBLE : View.GONE);
		floorText.setText(policy.getFloor() + "楼");
		releaseTimeText.setText(DateUtils.formatDate(policy.getCreatedTime(), "yyyy-MM-dd"));
		contentText.setText(policy.getContent());
		if (policy.getReplies() != null && !policy.getReplies().isEmpty()) {
			replyListLayout.setVisibility(View.VISIBLE);
			replyListLayout.removeAllViews();
			for (ForumReply r : policy.getReplies()) {
				addReplyView(r);
			}
		}

		coordinatorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Hide the reply panel when the tap is outside it
				if (v == replyPanel) return;
				do {
					if (v.getParent() == null || v.getParent() instanceof View) {
						hideReplyInput(v);
						return;
					}
				} while (v.getParent() != replyPanel);
			}
		});

		replyButton.setBackground(DrawableUtils.tintDrawable(this, R.drawable.message_title, getResources().getColor(R.color.gray)));
		// Shared by the reply icon and the floor text. Both clear replyTarget so Send addresses
		// the floor, and both open an empty input with a hint instead of a prefix.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				replyTarget = null;
				showReplyInput("我也说一句...", "");
			}
		};
		replyButton.setOnClickListener(listener);
		contentText.setOnClickListener(listener);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final int maxInputLength = 1000;
				final int minInputLength = 4;
				// The trimmed length must be between 4 and 1000 inclusive. For example, "  abc "
				// trims to 3 characters and is rejected, while "abcd" is sent to replyTarget.
				int inputLength = replyInput.getText().toString().trim().length();
				if (inputLength >= minInputLength && inputLength <= maxInputLength) {
					submitReply(replyTarget);
				} else {
					ToastUtils.showShort("回复的长度必须在4到500之间！");
				}
			}
		});
		replyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves editor actions to the default handling, so sending
				// happens only through sendButton.
				return false;
			}
		});
		// A replyPos of 0 or more opens the panel addressed to that reply at start. It indexes
		// policy.getReplies(), so the floor must have at least replyPos + 1 replies.
		int replyPos = getIntent().getIntExtra("replyPos", -1);
		if (replyPos >= 0) {
			replyTarget = policy.getReplies().get(replyPos);
			showReplyInput("", "回复 " + replyTarget.getFromNickname() + "：");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when replies were added locally does back return RESULT_OK, echoing the caller's
		// pos extra and passing the new replies, and then finish. Otherwise the default back
		// handling runs and no result is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && newReplies != null && !newReplies.isEmpty()) {
			setResult(RESULT_OK, new Intent()
					.putExtra("pos", getIntent().getIntExtra("pos", -1))
					.putExtra("newReplyList", newReplies));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
