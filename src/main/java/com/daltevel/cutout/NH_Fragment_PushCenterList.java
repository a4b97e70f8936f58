/*
 * Builds an expandable list of push categories and their subcategories from a cached categories
 * JSON file, marking each one subscribed when its id appears in the comma-separated "pushIDs"
 * preference. mainAct is set in onAttach and myView in onCreateView, and onActivityCreated then
 * calls init, loadContent and setContent. loadContent fills the shared fields pushIDsList and
 * categoriesResults. The two subandUnsubscribe methods use those fields, so they need loadContent
 * to have read the cache first. Each change is written back through savePushIds, which stores the
 * joined string and then calls mainAct.setPushTags.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_CategoriesRequest;
import com.daltevel.cutout.Results.NH_CategoriesResult;
import com.daltevel.cutout.Results.NH_CategoriesResult.ContentItem;
import com.daltevel.cutout.adapters.NH_PushCenter_ExpandableAdapter;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NH_Fragment_PushCenterList extends NH_SubFragments implements NH_Fragment {
	
	public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_PushCenterList";
	
	private MainActivity mainAct;	
	/**
	 * Keyed by category index, so group i here matches items().get(i) in categoriesResults.
	 */
	SparseArray<NH_Subscription_ExpandableGroup> groups = new SparseArray<NH_Subscription_ExpandableGroup>();
	private View myView;
	/**
	 * Stays null if the cache file cannot be read, and then setContent is never reached.
	 */
	private NH_CategoriesResult categoriesResults=null;
	private ArrayList<String> pushIDsList=null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e(getClass().getName(), "NH_Fragment_PushCenterList - onAttach");
		this.mainAct = (MainActivity) activity;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.expandablelistview, container, false);
		this.myView = view;
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		this.init(savedInstanceState);		
	}
	
	private void init(Bundle savedInstanceState) {
		// Color.parseColor throws IllegalArgumentException if the color string from mainAct cannot
		// be parsed.
		myView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor2())));		
		
		ExpandableListView lstview = (ExpandableListView) myView.findViewById(R.id.listView);
		
		// A null indicator removes the default expand arrow beside each group.
		lstview.setGroupIndicator(null);

		View header = mainAct.getLayoutInflater().inflate(R.layout.pushcenter_headerview, null);
		// On older Android versions a header must be added before setAdapter, which runs later in
		// setContent.
		lstview.addHeaderView(header);		
		
		TextView tv = (TextView) header.findViewById(R.id.textView1);
		tv.setText(mainAct.getLang().pushCenterText);
		tv.setTextColor(Color.parseColor(mainAct.getColors().getColorMenu()));
		tv.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorNavbar()));
		View separator_line = header.findViewById(R.id.separator_line);
		separator_line.setBackgroundColor(Color.parseColor(mainAct.getColors().getColorMenu()));

		final String contentTitle = this.getArguments().getString(NH_FragmentUtil.ARGS_TITLE);
		this.setActionBarTitle(contentTitle);
	    loadContent();
		
	}

	private void loadContent() {
		final SharedPreferences prefs = mainAct.getSharedPreferences(NH_BackendSettings.PREFS_NAME, MainActivity.MODE_PRIVATE);
		
		// An absent preference reads as "", and both "" and "keinPush" leave the list empty.
		String pushIDs = prefs.getString("pushIDs", "");	
		pushIDsList = new ArrayList<String>();
		if (!pushIDs.equals("") && !pushIDs.equals("keinPush")) {
			
			// Copied into an ArrayList because Arrays.asList is fixed-size, and later code adds
			// and removes ids. split drops trailing empty strings, so "4,7," gives [4, 7].
			pushIDsList =  new ArrayList<String>(Arrays.asList((pushIDs).split(",")));
			Log.e(MainActivity.class.getName(),  "-----------------------" +pushIDsList.toString() +"-----------------------");
		}

		ObjectMapper mapper = new ObjectMapper();
		File cacheFile = NH_CategoriesRequest.getNHCacheFile(getActivity().getApplicationContext());	
		try {
			// A missing cache file makes readValue throw an IOException, which is caught, so no
			// list is built.
			categoriesResults = mapper.readValue(cacheFile, NH_CategoriesResult.class);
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
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	/**
	 * Reload the Liste
	 */
	@Override
	public void reloadData() {
		this.loadContent();
	}
	
	
	private void setContent(View view, NH_CategoriesResult results) {

			// Cleared so that reloadData rebuilds the groups instead of appending to them.
			groups.clear();
			// Each id is checked by a linear scan of pushIDsList; with pushIDs "4,7," a category
			// with id "7" is marked subscribed.
			for (int i = 0; i <  results.items().size(); i++){
				boolean subscribed = false;
				for (int j = 0; j < pushIDsList.size(); j++){
					if (pushIDsList.get(j).equals(results.items().get(i).id)) {
						subscribed = true;
						break;
					} 
				}
				NH_Subscription_ExpandableGroup group = new NH_Subscription_ExpandableGroup(results.items().get(i).title, results.items().get(i).type, 
						results.items().get(i).id, subscribed);
				// Categories whose subcategories field is null get no child rows.
				if (results.items().get(i).subcategories != null) {
					List<ContentItem> children = results.subItems(i);
					Iterator<ContentItem> iter = children.iterator();
					while (iter.hasNext()) {
						ContentItem item = iter.next();
						boolean childSubscribed = false;
						for (int j = 0; j < pushIDsList.size(); j++){
							if (pushIDsList.get(j).equals(item.id)) {
								childSubscribed = true;
								break;
							} 
						}
						group.children.add(new NH_Subscription_ExpandableGroup(item.title, item.type, 
								item.id,  childSubscribed));	
					}					
				}
				// Keys rise with i, so append adds at the end of the SparseArray.
				groups.append(i, group);
			}
			
		NH_PushCenter_ExpandableAdapter adapter;
    	ExpandableListView lstview = (ExpandableListView) view.findViewById(R.id.listView);
    	adapter = new NH_PushCenter_ExpandableAdapter(getActivity(), groups, mainAct, this);
    	lstview.setAdapter(adapter);
    
    	// expand all groups. 
        int count = adapter.getGroupCount();
        // Counts from 1 but expands index i-1, so groups 0 to count-1 are all opened; the header
        // is not a group, so indexes match.
        for ( int i = 1; i <= count; i++ ) {
        	lstview.expandGroup(i-1);   	
        }
	}

	/**
	 * indexGroup indexes categoriesResults.items() in the same order setContent used. Removal
	 * takes out only the first matching id, and add does not check for an existing copy, so an id
	 * can be stored twice.
	 */
	public void subandUnsubscribe (int indexGroup, boolean subUnsubscribe) {
		if (!subUnsubscribe) {

			for (int i = 0; i < pushIDsList.size(); i++) {
				if (categoriesResults.items().get(indexGroup).id.equals(pushIDsList.get(i))) {
					pushIDsList.remove(i);
					break;
				}
			}
		} else {
			pushIDsList.add(categoriesResults.items().get(indexGroup).id);
		}
		
		savePushIds();
		
	}

	/**
	 * Same as the group version, but the id comes from child indexChild of subItems(indexGroup).
	 */
	public void subandUnsubscribe(int indexGroup, int indexChild,
			boolean subUnsubscribe) {	
		
		if (!subUnsubscribe) {
			
			for (int i = 0; i < pushIDsList.size(); i++) {
				if (categoriesResults.subItems(indexGroup).get(indexChild).id.equals(pushIDsList.get(i))) {
					pushIDsList.remove(i);
					break;
				}
			}
		} else {
			pushIDsList.add(categoriesResults.subItems(indexGroup).get(indexChild).id);
		}
		
		savePushIds();
	}

	/**
	 * The Format of the savePushIds will be String like "1,2,3,4,5,"
	 * or "keinPush" if there are no ids
	 */
	private void savePushIds() {
			

		String pushIDs = "";
		for (int i =0; i< pushIDsList.size(); i++) {	
			pushIDs += pushIDsList.get(i);
			// i-1 is always less than the size while i is inside the loop, so a comma follows
			// every id: [4, 7] becomes "4,7,".
			if ((i-1) < pushIDsList.size())
				pushIDs += ",";
		}
		if (pushIDs.equals(""))
			pushIDs = "keinPush";

		SharedPreferences settings = mainAct.getSharedPreferences(NH_BackendSettings.PREFS_NAME, MainActivity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pushIDs", pushIDs);
		// commit writes the preference before it returns, so the new value is stored before
		// setPushTags is called.
		editor.commit();
		mainAct.setPushTags();
	}
}
