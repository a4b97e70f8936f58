/*
 * Lets the user view and edit the backend URL stored in NH_Application. init fills the text field
 * with the stored URL when it is not empty and sets the title from the arguments. Callers read or
 * replace the field through getUrlInputField and setUrlInputField, which work only after init has
 * run in onActivityCreated. onPause hides the soft keyboard.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.daltevel.cutout.settings_utils.NH_FragmentUtil;

public class NH_Fragment_ChangeBackendUrl extends NH_SubFragments implements  NH_Fragment{

    public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_ChangeBackendUrl";

    private MainActivity mainAct;
    private View myView;
    private EditText editText_url;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(getClass().getName(), "NH_Fragment_PushCenterList - onAttach");
        // The host must be a MainActivity; init reaches the application object through it.
        mainAct = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.activity_change_url, container, false);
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

        editText_url = (EditText) this.myView.findViewById(R.id.editText_url);
        //if there is no backendurl saved, the textfield remains empty
        String backendUrl = ((NH_Application) mainAct.getApplication()).getBackendUrl();
        // An empty stored URL leaves the field with whatever the layout gives it.
        if(!backendUrl.equals("")){
            editText_url.setText(backendUrl);
        }

        // The arguments must be set and carry the title key.
        String contentTitle = getArguments().getString(NH_FragmentUtil.ARGS_TITLE);
        this.setActionBarTitle(contentTitle);
    }

    /**
     * Called when the fragment's view is being removed
     * Use this method to unbind any observable objects.
     */
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard attached to the field's window so it does not stay open after the
        // screen is left; this relies on init having assigned editText_url.
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(editText_url.getWindowToken(), 0);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void reloadData() {
    }

    public void setUrlInputField( String str_url ){
        // editText_url is null until init runs, so calling this earlier throws a
        // NullPointerException.
        editText_url.setText(str_url);
    }

    public String getUrlInputField(){
        return editText_url.getText().toString();
    }
}
