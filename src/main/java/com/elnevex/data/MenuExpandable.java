/*
 * An expandable-list adapter for the drawer menu. Groups are the header strings. Each group's
 * children are the list stored in the map under that header's string. Rows use stock Android
 * layouts, whose text goes in android.R.id.text1, and a convertView is reused when one is given.
 */
package com.elnevex.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnevex.android.Homepage;

import java.util.HashMap;
import java.util.List;

// The drawer's menu: header titles as groups, listDataChild.get(title) as their children
public class MenuExpandable extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader;
    private HashMap<String, List<String>> _listDataChild;
    private Homepage mHomepage;

    public MenuExpandable(Context context, List<String> listDataHeader,
            HashMap<String, List<String>> listDataChild, Homepage homepage) {
        _context = context;
        _listDataHeader = listDataHeader;
        _listDataChild = listDataChild;
        mHomepage = homepage;
    }

    @Override
    public int getGroupCount() {
        return _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no map entry shows no children instead of failing.
        List<String> children = _listDataChild.get(_listDataHeader.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The list only asks for positions below getChildrenCount, so a header without children
        // never reaches this lookup.
        return _listDataChild.get(_listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions, so children in different groups share ids. hasStableIds returns
     * false, so the list does not rely on them across data changes.
     */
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Groups use the expandable item layout and children the simple one. Both contain text1.
        return text(convertView, parent, android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return text(convertView, parent, android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition));
    }

    /**
     * A passed-in convertView is reused as is, with only its title set.
     */
    private View text(View convertView, ViewGroup parent, int layout, String title) {
        if (convertView == null)
            convertView = LayoutInflater.from(_context).inflate(layout, parent, false);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(title);
        return convertView;
    }
}
