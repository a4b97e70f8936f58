/*
 * Shows cached categories and their subcategories as an expandable list, marking each entry
 * selected when its id also appears in the cached home presets, and changes and saves those
 * presets. When the activity is created, init styles the list and sets the title, then loadContent
 * reads both cache files with Jackson and setContent builds the groups, attaches the adapter and
 * expands every group. The two subandUnsubscribe overloads add or remove a preset in
 * homePresetsResults, copying it from categoriesResults, and then write the presets file back.
 * Both results must have been read first, and reloadData runs the same load again.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.daltevel.cutout.Requests.NH_CategoriesRequest;
import com.daltevel.cutout.Requests.NH_HomePresetsRequest;
import com.daltevel.cutout.Results.NH_CategoriesResult;
import com.daltevel.cutout.Results.NH_HomePresetsResult;
import com.daltevel.cutout.adapters.NH_Subscription_ExpandableAdapter;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NH_Fragment_SubscriptionList extends NH_SubFragments implements NH_Fragment {

	/**
	 * Returned by getFragmentTag.
	 */
	public static final String TAG = "com.nebelhorn.daltevel.NH_SubscriptionList";
	private MainActivity mainAct;
	private View myView;

	/**
	 * Stays null until a read succeeds and is never reset, so if a later read fails the earlier
	 * list remains. setContent reads it, and subandUnsubscribe changes it in place before saving.
	 */
	private NH_HomePresetsResult homePresetsResults = null;
	private NH_CategoriesResult categoriesResults = null;

	/**
	 * Keyed by the category's position in categoriesResults. The adapter gets this same
	 * SparseArray.
	 */
	SparseArray<NH_Subscription_ExpandableGroup> groups = new SparseArray<NH_Subscription_ExpandableGroup>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(getClass().getName(), "NH_Fragment_SubscriptionList - onAttach");
		// onAttach runs before onActivityCreated, so mainAct is set before init uses it. Attaching
		// to any other activity type throws ClassCastException.
		mainAct = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.expandablelistview, container, false);
		myView = view;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {

		// The color string must be one Color.parseColor accepts, or it throws
		// IllegalArgumentException.
		myView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor1())));
		
		ExpandableListView lv = (ExpandableListView)myView.findViewById(R.id.listView);
		// Passing null removes the default expand and collapse arrow from the groups.
		lv.setGroupIndicator(null);
		
		// The title is only set on a fresh creation; the content loads into each new view.
		if(savedInstanceState == null){
			Bundle arguments = getArguments();
			// On a fresh creation the fragment needs arguments, because a null Bundle here throws
			// NullPointerException.
			String contentTitle = arguments.getString(NH_FragmentUtil.ARGS_TITLE);
			setActionBarTitle(contentTitle);
		}
		loadContent();
	}

	/**
	 * Home presets are read before categories because setContent checks every category against
	 * them. A failed read is only logged, and if either read fails the list is not rebuilt.
	 */
	private void loadContent(){
		ObjectMapper mapper = new ObjectMapper();
		File cachefile = NH_HomePresetsRequest.getNHCacheFile(mainAct.getApplicationContext());

		try {
			homePresetsResults = mapper.readValue(cachefile, NH_HomePresetsResult.class);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// without presets no category can be shown as ticked or changed
		if (homePresetsResults == null) {
			return;
		}

		cachefile = NH_CategoriesRequest.getNHCacheFile(getActivity().getApplicationContext());
		try {
			categoriesResults = mapper.readValue(cachefile, NH_CategoriesResult.class);
			// The list is only rebuilt after the categories file is read without an exception.
			setContent(myView, categoriesResults);

		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}

	@Override
	public String getFragmentTag(){
		return TAG;
	}

	@Override
	public void reloadData() {
		loadContent();
	}

	private void setContent(View view, NH_CategoriesResult categories){

		// Clearing drops keys the new data no longer fills. For example, after 5 categories and
		// then 3, keys 3 and 4 would otherwise stay.
		groups.clear();
		//Preiset holen, um entsprechende Categories auszuwählen bzw. was schon subscribed ist
		for(int i = 0; i < categories.items().size(); i++){
			boolean isSelected = false;
			//Check subscribed for Category
			for(int j = 0; j < homePresetsResults.items().size(); j++){
				if(homePresetsResults.items().get(j).id.equals(categories.items().get(i).id)){
					isSelected = true;
					break;
				}
			}

			NH_Subscription_ExpandableGroup group = new NH_Subscription_ExpandableGroup(categories.items().get(i).title, categories.items().get(i).type, categories.items().get(i).id, isSelected);

			//Check, ob etwas in subcategory steht
			if(categories.items().get(i).subcategories != null){
				// Each child is checked against the presets on its own, so a child can be selected
				// when its parent is not.
				for(NH_CategoriesResult.ContentItem item : categories.subItems(i)){
					boolean childSelected = false;
					//Check subscribed for Subcategory
					for(int k = 0; k < homePresetsResults.items().size(); k++){
						if(homePresetsResults.items().get(k).id.equals(item.id)){
							childSelected = true;
							break;
						}
					}
					group.children.add(new NH_Subscription_ExpandableGroup(item.title, item.type, item.id, childSelected));
				}
			}
			groups.append(i, group);
		}

		ExpandableListView listView = (ExpandableListView)view.findViewById(R.id.listView);
		NH_Subscription_ExpandableAdapter adapter = new NH_Subscription_ExpandableAdapter(getActivity(), groups, mainAct, this);
		listView.setAdapter(adapter);

		int count = adapter.getGroupCount();
		// Positions 1 to count map to group indexes 0 to count-1. For example, count 3 expands
		// groups 0, 1 and 2.
		for (int position = 1; position <= count; position++) {
			listView.expandGroup(position - 1);
		}
	}

	/**
	 * indexGroup indexes categoriesResults.items(). With false, only the first preset with that id
	 * is removed, and if none matches nothing changes but the file is still written. With true, a
	 * new preset is built from the category's fields, with post_ts stored as timestamp.
	 */
	public void subandUnsubscribe(int indexGroup, boolean subUnsubscribe){
		if(subUnsubscribe == false){
			for(int i = 0; i < homePresetsResults.items().size(); i++){
				if(categoriesResults.items().get(indexGroup).id.equals(homePresetsResults.items().get(i).id)){
					homePresetsResults.items().remove(i);
					break;
				}
			}
		} else {
			NH_HomePresetsResult.ContentItem item = new NH_HomePresetsResult.ContentItem();
			item.id = categoriesResults.items().get(indexGroup).id;
			item.allowRemove = categoriesResults.items().get(indexGroup).allowRemove;
			item.img = categoriesResults.items().get(indexGroup).img;
			item.post_id = categoriesResults.items().get(indexGroup).post_id;
			item.title = categoriesResults.items().get(indexGroup).title;
			item.type = categoriesResults.items().get(indexGroup).type;
			item.timestamp = categoriesResults.items().get(indexGroup).post_ts;
			
			// Inserts before the last preset, so the current last entry stays last. For example,
			// [A, B, C] becomes [A, B, X, C]. This needs at least one preset, because an empty
			// list gives index -1 and add throws IndexOutOfBoundsException.
			homePresetsResults.items().add(homePresetsResults.items().size() - 1, item);
		}
		saveHomePresets();
	}

	/**
	 * Works like the group overload, but it takes its entry from
	 * categoriesResults.subItems(indexGroup).get(indexChild).
	 */
	public void subandUnsubscribe(int indexGroup, int indexChild, boolean subUnsubscribe){
		if(subUnsubscribe == false){
			for(int i = 0; i < homePresetsResults.items().size(); i++){
				if(categoriesResults.subItems(indexGroup).get(indexChild).id.equals(homePresetsResults.items().get(i).id)){
					homePresetsResults.items().remove(i);
					break;
				}
			}
		} else {
			NH_HomePresetsResult.ContentItem item = new NH_HomePresetsResult.ContentItem();
			item.id = categoriesResults.subItems(indexGroup).get(indexChild).id;
			item.allowRemove = categoriesResults.subItems(indexGroup).get(indexChild).allowRemove;
			item.img = categoriesResults.subItems(indexGroup).get(indexChild).img;
			item.post_id = categoriesResults.subItems(indexGroup).get(indexChild).post_id;
			item.title = categoriesResults.subItems(indexGroup).get(indexChild).title;
			item.type = categoriesResults.subItems(indexGroup).get(indexChild).type;
			item.timestamp = categoriesResults.subItems(indexGroup).get(indexChild).post_ts;
			
			homePresetsResults.items().add(homePresetsResults.items().size() - 1, item);
		}
		saveHomePresets();
	}

	/**
	 * Overwrites the presets cache file with the whole in-memory list. A write failure is only
	 * logged and the in-memory change stays. It calls getActivity, so it only works while the
	 * fragment is attached.
	 */
	private void saveHomePresets(){
		ObjectMapper mapper = new ObjectMapper();
		File cachefile = NH_HomePresetsRequest.getNHCacheFile(getActivity().getApplicationContext());

		try {
			mapper.writeValue(cachefile, homePresetsResults);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
