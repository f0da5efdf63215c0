/*
 * Stand-in for giraffeplayer2 (the fork this project uses): the members this project calls.
 * The tracks of a media file or URL, read with MediaExtractor, grouped by kind (video, audio,
 * text, ...), one line per track.
 */
package tcking.github.com.giraffeplayer2.trackselector;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TracksAdapter extends BaseExpandableListAdapter {

    private final List<String> groups = new ArrayList<>();
    private final List<List<String>> tracks = new ArrayList<>();

    /**
     * Reads the tracks now (a URL is fetched on the calling thread); a source that cannot be read
     * gives no tracks.
     */
    public void load(String path) {
        groups.clear();
        tracks.clear();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.containsKey(MediaFormat.KEY_MIME) ? format.getString(MediaFormat.KEY_MIME) : "unknown";
                String kind = mime.contains("/") ? mime.substring(0, mime.indexOf('/')) : mime;
                int group = groups.indexOf(kind);
                if (group < 0) {
                    groups.add(kind);
                    tracks.add(new ArrayList<>());
                    group = groups.size() - 1;
                }
                tracks.get(group).add(describe(i, mime, format));
            }
        } catch (IOException | RuntimeException e) {
            groups.clear();
            tracks.clear();
        } finally {
            extractor.release();
        }
        notifyDataSetChanged();
    }

    private static String describe(int index, String mime, MediaFormat format) {
        StringBuilder text = new StringBuilder("#").append(index).append(' ').append(mime);
        if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
            text.append(", ").append(format.getInteger(MediaFormat.KEY_WIDTH)).append('x').append(format.getInteger(MediaFormat.KEY_HEIGHT));
        }
        if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            text.append(", ").append(format.getInteger(MediaFormat.KEY_SAMPLE_RATE)).append(" Hz");
        }
        if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            text.append(", ").append(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)).append(" ch");
        }
        if (format.containsKey(MediaFormat.KEY_LANGUAGE)) {
            text.append(", ").append(format.getString(MediaFormat.KEY_LANGUAGE));
        }
        return text.toString();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return tracks.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return tracks.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return line(android.R.layout.simple_expandable_list_item_1, groups.get(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return line(android.R.layout.simple_list_item_1, tracks.get(groupPosition).get(childPosition), convertView, parent);
    }

    private static View line(int layout, String text, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
