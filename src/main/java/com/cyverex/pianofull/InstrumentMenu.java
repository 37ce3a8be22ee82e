/*
 * Builds a two-level expandable list of instrument names and binds it to the given
 * ExpandableListView through a SimpleExpandableListAdapter. Each of sixteen family headers holds
 * the names from one string-array resource. While building, addGroup also flattens every name into
 * childNames in display order and records in groupEnds where each family stops. A flat instrument
 * index can then be compared against those boundaries.
 */
package com.cyverex.pianofull;

import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.ysminiapkliusix.qwgq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * InstrumentMenu manages an expandable menu used to select from 
 * 128 different instruments, grouped by family.
 */
public final class InstrumentMenu {

	private Context context;    
	/**
	 * Running flat index across all groups: the next free slot in childNames.
	 */
	private int childCount;
    private int groupCount;
	String[] childNames;
	/**
	 * groupEnds[0] stays 0, and groupEnds[k] is the number of names after k groups; if Piano holds
	 * 8 names, groupEnds[1] is 8, and the next group starts at flat index 8.
	 */
	int[] groupEnds;
    ExpandableListView listView;
    /**
     * One key shared by group and child maps, and by the adapter's from-arrays, so each row's
     * text1 shows the stored name.
     */
    private String titleKey = "TITLE";
    private ExpandableListAdapter adapter;

	public InstrumentMenu(final Context context, final ExpandableListView listView) {
		this.context = context;
		this.listView = listView;
        List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
        List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
        childCount = 0;
		groupCount = 0;
		// Seventeen slots: slot 0 plus one end boundary for each of the sixteen addGroup calls
		// below.
		groupEnds = new int[17];
		// Filled by addGroup in call order, so a name's position here is its flat index.
		childNames = new String[128];
		// The order of these calls sets both the on-screen group order and every flat index in
		// childNames and groupEnds.
		addGroup("Piano",  					context.getResources().getStringArray(R.array.piano), groups, children);
		addGroup("Chromatic Percussion", 	context.getResources().getStringArray(R.array.chromatic_percussion), groups, children);		
		addGroup("Organ",  					context.getResources().getStringArray(R.array.organ), groups, children);
		addGroup("Guitar", 					context.getResources().getStringArray(R.array.guitar), groups, children);
		addGroup("Bass",					context.getResources().getStringArray(R.array.bass), groups, children);
		addGroup("Strings",  				context.getResources().getStringArray(R.array.strings), groups, children);
		addGroup("Ensemble", 				context.getResources().getStringArray(R.array.ensemble), groups, children);
		addGroup("Brass", 					context.getResources().getStringArray(R.array.brass), groups, children);
		addGroup("Reed",					context.getResources().getStringArray(R.array.reed), groups, children);
		addGroup("Pipe", 					context.getResources().getStringArray(R.array.pipe), groups, children);
		addGroup("Synth Lead",				context.getResources().getStringArray(R.array.synth_lead), groups, children);
		addGroup("Synth Pad", 				context.getResources().getStringArray(R.array.synth_pad), groups, children);
		addGroup("Synth Effects", 			context.getResources().getStringArray(R.array.synth_effect), groups, children);
		addGroup("Ethnic", 					context.getResources().getStringArray(R.array.ethnic), groups, children);
		addGroup("Percussive", 				context.getResources().getStringArray(R.array.percussive), groups, children);
		addGroup("Sound Effects", 			context.getResources().getStringArray(R.array.sound_effects), groups, children);
		// Generate ExpandableListAdapter based on a simple 2-level map list
        adapter = new SimpleExpandableListAdapter(
                this.context,
                groups,
                android.R.layout.simple_expandable_list_item_1,
                new String[] {titleKey},
                new int[] {android.R.id.text1},
                children,
                android.R.layout.simple_expandable_list_item_1,
                new String[] {titleKey},
                new int[] {android.R.id.text1}
                );
        this.listView.setAdapter(adapter);
	}
	
	/**
	 * Appends one header map and one list of child maps, all keyed by titleKey, then advances the
	 * flat bookkeeping; the caller's lists are only ever appended to, so groups keep call order.
	 */
	private void addGroup(final String name, 
			  			  final String[] children,
			  			  final List<Map<String, String>> groupData, 
			  			  final List<List<Map<String, String>>> childData) {
        Map<String, String> curGroupMap = new HashMap<String, String>();
        groupData.add(curGroupMap);        
        curGroupMap.put(titleKey, name);
        final int currentSize = children.length;
        List<Map<String, String>> childMaps = new ArrayList<Map<String, String>>();
        for (int j = 0; j < currentSize; j++) {
            Map<String, String> curChildMap = new HashMap<String, String>();
            childMaps.add(curChildMap);
            curChildMap.put(titleKey, children[j]);
            // Copies each name into the flat array as it is added, so childNames[i] matches the
            // i-th child across all groups.
            childNames[childCount++] = children[j];
        }
        childData.add(childMaps);
		groupCount++;
		// groupCount is incremented first, so the boundary lands one slot ahead and slot 0 keeps
		// its zero.
		groupEnds[groupCount] = childCount;        
	}
    
    /**
     * Takes a View visibility constant and applies it directly to the list.
     */
    public final void setListVisible(final int visibility) {    	
		listView.setVisibility(visibility);
    }
}
