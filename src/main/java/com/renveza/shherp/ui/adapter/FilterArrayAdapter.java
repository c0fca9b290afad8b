/*
 * Backs an Android list or dropdown with items rendered as text and narrows them with a
 * case-insensitive substring filter. getCount, getItem and both view methods read objects. The
 * filter runs performFiltering on a worker thread to build a new list from the caller's list.
 * publishResults then swaps that list into objects on the UI thread and notifies observers. Until
 * the first filter run, objects is the caller's list itself.
 */
package com.renveza.shherp.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable adapter. Items are shown as text, through toString() unless they are already a
 * CharSequence. A filter run replaces objects with the filtered list. Each run copies the caller's
 * list into originalValues, so items the caller adds later are matched too.
 */
public class FilterArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * This is the layout getView inflates. init gives dropDownResource the same value, so normal
     * rows and dropdown rows share one layout.
     */
    private int resource;
    private int dropDownResource;
    /**
     * Zero means the inflated root itself must be a TextView; any other value is the id of a
     * TextView inside the layout. The only constructor passes 0.
     */
    private int fieldId = 0;
    private boolean dataChanged = true;

    private Context context;

    /**
     * performFiltering holds this monitor while it snapshots source into originalValues and copies
     * that snapshot for the empty-constraint result.
     */
    private final Object lock = new Object();

    /**
     * This is the list currently displayed. Each filter result replaces it, after which later
     * edits to the caller's list do not show until the next filter run.
     */
    private List<T> objects;

    /**
     * Holds the caller's list as passed to the constructor. It is never reassigned, so every
     * filter starts from the full set.
     */
    private List<T> source;

    private ArrayList<T> originalValues;

    private ArrayFilter filter;
    private LayoutInflater inflater;

    public FilterArrayAdapter(Context context, int resource, List<T> objects) {
        init(context, resource, 0, objects);
    }

    private View createViewFromResource(int position, View convertView,
                                        ViewGroup parent, int resource) {
        View view;
        TextView text;

        // A recycled row is reused as is. Otherwise the layout is inflated without attaching it to
        // parent.
        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (fieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(fieldId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            // A layout whose root, or whose fieldId view, is not a TextView surfaces as an
            // IllegalStateException, with the cast failure kept as its cause.
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        T item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }

    private void init(Context context, int resource, int textViewResourceId, List<T> objects) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dropDownResource = resource;
        this.resource = resource;
        this.objects = objects;
        source = objects;
        fieldId = textViewResourceId;
    }

    public int getCount() {
        return objects.size();
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, dropDownResource);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they shift whenever a filter changes the list.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, resource);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        dataChanged = true;
    }

    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Copied from the caller's list, not from objects, which publishResults replaces.
            synchronized (lock) {
                originalValues = new ArrayList<T>(source);
            }

            // A null or empty constraint returns a fresh copy of every item, which restores the
            // full list once the text is cleared.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(originalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is a substring test, not a prefix test. For example, the constraint
                // "an" keeps "Banana" because indexOf finds it at index 1 of the lowercased text.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> values = originalValues;
                int count = values.size();

                ArrayList<T> newValues = new ArrayList<T>(count);

                for (int i = 0; i < count; i++) {
                    T value = values.get(i);
                    String valueText = value.toString().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.indexOf(prefixString) != -1) {
                        newValues.add(value);
                    } else {
                        String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.indexOf(prefixString) != -1) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            objects = (List<T>) results.values;
            // An empty result invalidates the data set instead of only signalling a change. For
            // example, a constraint matching nothing leaves objects empty and getCount at 0.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
