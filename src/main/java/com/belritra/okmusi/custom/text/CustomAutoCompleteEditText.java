/*
 * Pairs the text field with a nested adapter that keeps two lists: the caller's full list and the
 * filtered list that the drop-down shows. Typing runs the filter, which copies matches from the
 * full list into the shown list. A delete click removes the entry from both lists and notifies the
 * listener. Rows are recycled through convertView and rebound, delete handler included, on every
 * getView.
 */
package com.belritra.okmusi.custom.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.belritra.okmusi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Auto-complete field for remembered entries (the e-mails of past log-ins): suggestions start
 * from the first typed character, and each row of the drop-down can delete its entry.
 */
public class CustomAutoCompleteEditText extends AppCompatAutoCompleteTextView {

    public CustomAutoCompleteEditText(Context context) {
        super(context);
        // A threshold of 1 starts filtering after the first character instead of the default two.
        setThreshold(1);
    }

    public CustomAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
    }

    public CustomAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setThreshold(1);
    }

    /**
     * Told when the user deletes an entry from the drop-down, so it can be forgotten for good.
     */
    public interface notifyListener {
        void onDataRemove(String data);
    }

    /**
     * Rows from the given layout: the entry in R.id.tv_email and a delete button R.id.iv_delete.
     * The drop-down shows the entries that start with the typed text, case ignored. A deleted
     * entry leaves the caller's list and the drop-down at once and is reported to the listener.
     */
    public static class AutoAdapter extends BaseAdapter implements Filterable {
        private final Context mContext;
        private final int mResource;
        private final List<String> mAll;
        /**
         * This list starts empty, so the drop-down has nothing to show until the filter has run
         * once.
         */
        private final List<String> mShown = new ArrayList<>();
        private final notifyListener mListener;

        public AutoAdapter(Context context, int resource, List<String> objects, notifyListener listener) {
            mContext = context;
            mResource = resource;
            // The caller's list is held by reference, not copied. Deletes change the caller's
            // list, and the filter reads whatever that list holds when it runs.
            mAll = objects;
            mListener = listener;
        }

        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public String getItem(int position) {
            return mShown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
            }
            // The item is captured for each binding, so a recycled row's delete button always
            // removes the entry the row shows now.
            final String item = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_email)).setText(item);
            ImageView delete = convertView.findViewById(R.id.iv_delete);
            delete.setImageResource(R.drawable.ic_close_black);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops only the first equal entry, so a duplicated entry needs
                    // one delete for each copy.
                    mAll.remove(item);
                    mShown.remove(item);
                    // The open drop-down updates at once, and no re-filtering happens until the
                    // text changes.
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onDataRemove(item);
                    }
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Lower-casing both sides with Locale.ROOT makes the case-insensitive prefix
                    // test the same under every device locale. A null constraint becomes the empty
                    // prefix, which matches every non-null entry.
                    String prefix = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                    List<String> matches = new ArrayList<>();
                    // performFiltering runs on a worker thread, so the loop walks a copy of mAll
                    // rather than the list that delete clicks change.
                    for (String s : new ArrayList<>(mAll)) {
                        // Null entries are skipped instead of being passed to toLowerCase.
                        if (s != null && s.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                            matches.add(s);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // mShown changes only on the UI thread, here and in delete clicks, so getCount
                    // and getView always read the same list.
                    mShown.clear();
                    if (results.values != null) {
                        mShown.addAll((List<String>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }
}
