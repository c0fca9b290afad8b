// Stand-in for banner's OnBannerListener: told which image was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
