/*
 * Shows location markers on a Google map and opens an article when a marker's info window is
 * tapped. Markers are first drawn from a JSON cache file, then a RoboSpice request carrying that
 * cache's timestamp is sent, and LocationsRequestListener rewrites the file and redraws when the
 * server sets its changes flag to "1". mMarkers links each drawn Marker to its ContentItem so the
 * click handler can find the article. Each request is recorded in fragmentPendingRequests so
 * onDestroyView can cancel it. The drawer toggle is disabled in onResume and enabled again in
 * onDestroyView.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daltevel.cutout.Requests.NH_LocationsRequest;
import com.daltevel.cutout.Results.NH_LocationsResult;
import com.daltevel.cutout.Results.NH_LocationsResult.ContentItem;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_FragmentUtil;
import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class NH_Fragment_Map extends MapFragment implements NH_Fragment {
	
	/**
	 * Returned by getFragmentTag.
	 */
	public static final String TAG = "com.nebelhorn.daltevel.NH_Fragment_Map";
	
	
	
	private String mActionBarTitle = "";
	private MainActivity mainAct;
	private View mMainLayout;
	private SpiceManager spiceManager;
	private GoogleMap mMap;
	/**
	 * Rebuilt by every setMarkers call; it holds only markers whose item had both coordinates.
	 */
	private Map<Marker, ContentItem> mMarkers;
	/**
	 * The current FragmentPendingRequests
	 */

	private Map<SpiceRequest<?>, Object> fragmentPendingRequests;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		mainAct = ((MainActivity) activity).getMainActiviy();
		this.spiceManager = ((MainActivity) activity).getSpiceManager(); // get a ref on the spiceManager hosted in the mainAct - centralize management of loading, caching, and error-handling need complex, recurring async operations
		this.fragmentPendingRequests = new WeakHashMap<SpiceRequest<?>, Object>(); // We use a WeakHashMap, the map will allow keys and values to be garbage-collected.
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The map view made by MapFragment is the root; a full-size transparent FrameLayout is
		// added to it and drawn above the map.
		mMainLayout = super.onCreateView(inflater, container, savedInstanceState);
		final String contentTitle = this.getArguments().getString(NH_FragmentUtil.ARGS_TITLE);
		this.setActionBarTitle(contentTitle);
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		((ViewGroup) mMainLayout).addView(frameLayout, new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return mMainLayout;
	}
		
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Initialising Maps here lets the later BitmapDescriptorFactory and CameraUpdateFactory
		// calls in setMarkers run.
		MapsInitializer.initialize(mainAct.getApplicationContext());
		mMap = getMap();
		mMap.setMyLocationEnabled(true);
	 
		mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			 @Override
			 public void onInfoWindowClick(Marker marker) {
				// Only markers added by setMarkers can be clicked, so each lookup finds the item
				// that was stored with its marker.
				ContentItem contentItem	=	mMarkers.get(marker);
				Bundle args = new Bundle();
				args.putString(NH_FragmentUtil.ARGS_ENTITY_ID, contentItem.id);		
				args.putString(NH_FragmentUtil.ARGS_REQUEST_TYPE,contentItem.article_type);
				args.putString(NH_FragmentUtil.ARGS_DETAILVIEW_TITLE, contentItem.title);                     
				mainAct.switchToContent(NH_InternalLinkEnum.ARTICLE,args,contentItem.title, false);
			 }
		});
		
		NH_LocationsRequest locationsRequest = null;
		File cacheFile = NH_LocationsRequest.getNHCacheFile(mainAct.getApplicationContext());	
		NH_LocationsResult locationsResults = null;
		// A missing cache file leaves locationsResults null, so no markers are drawn before the
		// network answer.
		if (cacheFile.exists()) { 
			try {
				ObjectMapper mapper = new ObjectMapper();
				locationsResults = mapper.readValue(cacheFile,
						NH_LocationsResult.class);
			} catch (JsonGenerationException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// an unreadable cache file is treated like a missing one
		if (locationsResults != null) {
			setMarkers(locationsResults.locations.items);
			// The cached timestamp goes into the request; with no usable cache the reset timestamp
			// is sent instead.
			locationsRequest = new NH_LocationsRequest(locationsResults.locations.timestamp);		
			// Logs the request URL built from the same timestamp.
			Log.e(getClass().getName(), NH_BackendSettings.LOCATIONS.url(locationsResults.locations.timestamp));
			
		} else {
			locationsRequest = new NH_LocationsRequest(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP));
			Log.e(getClass().getName(), NH_BackendSettings.LOCATIONS.url(String.valueOf(NH_BackendSettings.RESETJSON_TIMESTAMP)));		
		}

		// RoboSpice returns the value cached under this key if it has not expired, and otherwise
		// loads it from the network; either way the result reaches LocationsRequestListener.
		spiceManager.getFromCacheAndLoadFromNetworkIfExpired(locationsRequest,locationsRequest.createCacheKey(),
				NH_BackendSettings.ARTICLES.cacheDuration(),new LocationsRequestListener());
		// Recording the request lets onDestroyView cancel it, so the listener does not run for a
		// fragment whose view is gone.
		this.fragmentPendingRequests.put(locationsRequest, null);
    }
	
	

	@Override
	public void onResume() {
		super.onResume();
		Log.e(getClass().getName(), "----------------------------------------------------NH_Fragment_Map onResume");
		final MainActivity parentActivity = (MainActivity) this.getActivity();
		NH_FragmentUtil.updateActionBar(parentActivity, parentActivity.getMainActivityContext(), parentActivity.getSupportActionBar(), this.mActionBarTitle, null);
		parentActivity.disableDrawerToggle();
	}
	
	
	@Override
	public void onDestroyView() {
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.enableDrawerToggle();
		// Cancelling before super.onDestroyView stops pending requests from calling setMarkers on
		// a map that is being torn down.
		MainActivity.cancelPendingRequests(this.fragmentPendingRequests);
		super.onDestroyView();
	}

	protected void setActionBarTitle(final String t) {
		this.mActionBarTitle = t;
	}
	
	/**
	 * Reads the title shown in the action bar, not the mActionBarTitle field.
	 */
	public String getActionBarTitle() {
		final MainActivity parentActivity = (MainActivity) this.getActivity();
		return NH_FragmentUtil.getActionBarTitle(parentActivity.getSupportActionBar());
	}
	
	@Override
	public String getFragmentTag() {
		return TAG;
	}
	
	
	@Override
	public void reloadData() {
		
	}
	

	/**
	 * Clears every existing marker first, so calling this again with a new list replaces what the
	 * map shows.
	 */
	private void setMarkers(List<ContentItem> locationItems) {
		
		mMap.clear();
		final LatLngBounds.Builder zoomBuilder = new LatLngBounds.Builder();
	
		// Sized to the full list, though items without coordinates are skipped and never stored.
		mMarkers = new HashMap<Marker, ContentItem>(locationItems.size());
		Iterator<ContentItem> iter = locationItems.iterator();
		while (iter.hasNext()) {
			ContentItem locationItem = iter.next();
			// Items missing lat or lng get no marker; a value that is present but not numeric
			// makes Float.parseFloat throw NumberFormatException.
			if (locationItem.lat != null && locationItem.lng != null) {
				float latitude  = Float.parseFloat(locationItem.lat);
				float longitude = Float.parseFloat(locationItem.lng);
				
				BitmapDescriptor  icon;
				// defaultMarker takes a hue in degrees: "purple" gives 300 (magenta), "green"
				// gives 120, and any other pintype, null included, gives 0 (red).
				if ("purple".equals(locationItem.pintype)) {
					icon = (BitmapDescriptorFactory.defaultMarker(300));
				} else if ("green".equals(locationItem.pintype)) {
					icon = (BitmapDescriptorFactory.defaultMarker(120));
				} else {
					icon = (BitmapDescriptorFactory.defaultMarker(0));					
				}
				Marker marker = mMap.addMarker(new MarkerOptions()
				.position(new LatLng(latitude,longitude))
				.title(locationItem.title).snippet(locationItem.address)
				.icon(icon));
			
				mMarkers.put(marker, locationItem);
				zoomBuilder.include(marker.getPosition());
			}		
		}	
		
		// LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
		// the camera is moved only when at least one marker exists.
		if (mMarkers.size() != 0) {
			// Fits every marker inside a box the size of the screen in pixels, with 100 pixels of
			// padding on each edge.
			final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds( zoomBuilder.build(), 
					                                                     getResources().getDisplayMetrics().widthPixels, 
					                                                     getResources().getDisplayMetrics().heightPixels, 
					                                                     100);
			this.getMap().animateCamera(cu);
		}
	}
	
	private final class LocationsRequestListener implements RequestListener<NH_LocationsResult> {
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Only a missing network shows a toast; every other failure is ignored and the cached
			// markers stay.
			if(spiceException instanceof NoNetworkException) {
				Toast.makeText(mainAct, mainAct.getLang().error, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestSuccess(NH_LocationsResult locationsResult) {
			if (locationsResult != null) {	
				// A result is used only if error_code is 0 and changes is "1"; otherwise the
				// markers drawn from the cache stay.
				if (locationsResult.locations.error.error_code == 0) {
					if (locationsResult.locations.changes.equals("1")) {
						Log.e(getClass().getName(), locationsResult.items().size() + " locations");
						ObjectMapper mapper = new ObjectMapper();
						File file = NH_LocationsRequest.getNHCacheFile(mainAct.getApplicationContext());
						try {
							// If writing the file fails, the trace is printed and the markers are
							// still redrawn from the new result.
							mapper.writeValue(file, locationsResult);
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}	
						setMarkers(locationsResult.locations.items);
					}
				}
			}
		}
	}
}
