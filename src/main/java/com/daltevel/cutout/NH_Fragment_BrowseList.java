/*
 * Shows the cached category tree as a fully expanded two-level list, either embedded in the
 * activity or as a full-width transparent dialog pinned to the top end of the screen. onCreateView
 * inflates the layout and sets up the dialog window when there is one; onActivityCreated then runs
 * init, which colours the views, sets the title and calls loadContent. loadContent parses the
 * categories cache file with Jackson and passes the result to setContent, which rebuilds groups
 * and installs a new adapter; reloadData repeats that same path. A tapped cell comes back through
 * cellIsClicked, which dismisses any dialog and asks MainActivity to switch content.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.daltevel.cutout.Requests.NH_CategoriesRequest;
import com.daltevel.cutout.Results.NH_CategoriesResult;
import com.daltevel.cutout.adapters.NH_Browse_ExpandableAdapter;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NH_Fragment_BrowseList extends NH_SubFragments implements  NH_Fragment{

    public static final String TAG = "com.nebelhorn.daltevel.NH_BrowseList";

    private MainActivity mainAct;
    private View myView;
    private ExpandableListView listView;
    /**
     * Groups keyed by the index of their top-level category; cleared and refilled on each
     * setContent and handed to the adapter built there.
     */
    SparseArray<NH_Browse_ExpandableGroup> groups = new SparseArray<NH_Browse_ExpandableGroup>();
    private View header_separator;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(getClass().getName(), "NH_Fragment_BrowseList - onAttach");
        // The cast means the host must be a MainActivity; mainAct supplies the colours in init and
        // is passed to the adapter in setContent.
        mainAct = (MainActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e(getClass().getName(), "NH_Fragment_BrowseList - onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout.
        View myView = inflater.inflate(R.layout.expandablelistview, container, false);

        // getDialog is non-null only when the fragment is shown as a dialog. The window feature
        // must be requested before content is added, which is why this runs here rather than in
        // init.
        if(getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setGravity(Gravity.END | Gravity.TOP);
            WindowManager.LayoutParams param = getDialog().getWindow().getAttributes();
            // Full width; with END gravity, x offsets the window 50 pixels from the end edge.
            param.width = WindowManager.LayoutParams.MATCH_PARENT;

            param.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;

            param.x = 50;
            param.y = 0;
            getDialog().getWindow().setAttributes(param);
            setIsDialog(true);
        }

        this.listView = (ExpandableListView) myView.findViewById(R.id.listView);
        this.header_separator = myView.findViewById(R.id.header_separator);
        this.myView = myView;
        return myView;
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

        // Colour strings from the activity must be parseable by Color.parseColor. In dialog mode
        // the background set here is replaced by the transparent one below, so the order matters.
        this.myView.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColor2())));
        this.header_separator.setBackgroundDrawable(new ColorDrawable(Color.parseColor(mainAct.getColors().getColorMenu())));
        listView.setGroupIndicator(null);

        if(this.getDialog() != null) {
            this.myView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The title only on a fresh creation; the content loads into each new view. The arguments
        // must carry the title key.
        if(savedInstanceState == null) {

            String contentTitle = getArguments().getString(NH_FragmentUtil.ARGS_TITLE);

            if (this.getDialog() == null) {
                this.setActionBarTitle(contentTitle);
            } else {
                // In dialog mode the action bar keeps its current title instead of the one from
                // the arguments.
                this.setActionBarTitle(this.getActionBarTitle());
            }
        }
        loadContent();
    }

    private void loadContent(){
        // read file and prepare json parser
        ObjectMapper mapper = new ObjectMapper();
        // A missing or malformed file only prints the stack trace and skips setContent, so the
        // list keeps whatever it showed before, or stays empty on first load.
        File file = NH_CategoriesRequest.getNHCacheFile(this.getActivity().getApplicationContext());
        try {
            setContent(mapper.readValue(file, NH_CategoriesResult.class));
        } catch (JsonGenerationException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the fragment's view is being removed
     * Use this method to unbind any observable objects.
     */
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void reloadData() {
        loadContent();
    }


    private void setContent(NH_CategoriesResult categories){

        groups.clear();
        for( int i=0; i<categories.items().size(); i++ ) {
            // Each top-level item becomes one group carrying its title, type and id.
            NH_Browse_ExpandableGroup curGroup = new NH_Browse_ExpandableGroup(categories.items().get(i).title, categories.items().get(i).type, categories.items().get(i).id);

            // Items with null subcategories become groups with no children added.
            if(categories.items().get(i).subcategories != null){

                for(NH_CategoriesResult.ContentItem curSubItem : categories.subItems( i ) ){
                    NH_Browse_ExpandableGroup curSubGroup = new NH_Browse_ExpandableGroup(curSubItem.title, curSubItem.type, curSubItem.id);
                    curGroup.children.add(curSubGroup);
                }
            }

            groups.append(i, curGroup);
        }

        // A new adapter is created each time, wrapping the refilled groups and this fragment.
        NH_Browse_ExpandableAdapter adapter =  new NH_Browse_ExpandableAdapter(getActivity(), groups, mainAct, this);
        listView.setAdapter(adapter);

        // Expands every group; for a count of 3, i runs 1 to 3 and groups 0, 1 and 2 are expanded.
        int count = adapter.getGroupCount();
        for (int i = 1; i <= count; i++)
            listView.expandGroup(i - 1);
    }

    public void cellIsClicked(NH_Browse_ExpandableGroup item) {
        boolean goBackToHomeView = false;
        // In dialog mode the dialog is closed first and the switch is told to go back to the home
        // view; embedded, the flag stays false.
        if(this.getDialog() != null) {
            this.dismiss();
            goBackToHomeView = true;
        }

        Bundle args = new Bundle();
        // The next screen receives the item's id and title through these arguments.
        args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, item.getId());
        args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_TITLE, item.getTitle());
        ((MainActivity) this.getActivity()).switchToContent(item.getType(), args, item.getTitle(), goBackToHomeView);
    }
}
