/*
 * Shows an error screen chosen by the "error" argument. "unauthorized" picks its own title and
 * layout, while "missingconnection" and "connectionError" share the missing_connection layout with
 * different titles. Any other value, including none, makes onCreateView return null, so the
 * fragment has no view.
 */
package com.evmeria.calcioseriea;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ErrorFragment extends Fragment {
    private String additionalData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty default matches none of the three codes, so a missing "error" key gives no
        // view.
        additionalData = "";
		// getArguments() must be set before the fragment is created, or this call fails.
		if (getArguments().containsKey("error") ) {
			additionalData = getArguments().getString("error");
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = null;
        // Inflate the layout for this fragment
        if( "unauthorized".equals(additionalData) ) {
        	this.getActivity().setTitle(R.string.title_activity_unauthorized); 
            rootView = inflater.inflate(R.layout.unauthorized, container, false);
        } else if( "missingconnection".equals(additionalData) ) {
        	this.getActivity().setTitle(R.string.title_activity_missingconnection);
            rootView = inflater.inflate(R.layout.missing_connection, container, false);
        } else if( "connectionError".equals(additionalData) ) {
        	this.getActivity().setTitle(R.string.title_activity_connectionerror);
            rootView = inflater.inflate(R.layout.missing_connection, container, false);
        }
        return rootView;
    }
    
  
}
