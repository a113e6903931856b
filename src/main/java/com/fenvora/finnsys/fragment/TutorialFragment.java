/*
 * Inflates one of four tutorial pages, chosen by the section number stored in the fragment's
 * arguments, with Config flags picking the common or custom layout variant for that page.
 */
package com.fenvora.finnsys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;

public class TutorialFragment extends Fragment {

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";


    /**
     * Storing the number in the arguments bundle, rather than in a field, keeps it available when
     * the framework recreates the fragment.
     */
    public static TutorialFragment newInstance(int sectionNumber) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public TutorialFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;
        // Requires creation through newInstance, since getArguments() is read directly. Any number
        // outside 1 to 4 matches no case and leaves rootView null, so the page has no view.
        switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
            case 1:
                // Either flag selects the common layout; otherwise the custom variant of the same
                // page is used, the same rule applied to every page.
                if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                    rootView = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
                } else {
                    rootView = inflater.inflate(R.layout.custom_fragment_tutorial_1, container, false);
                }
                break;
            case 2:
                if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                    rootView = inflater.inflate(R.layout.fragment_tutorial_2, container, false);
                } else {
                    rootView = inflater.inflate(R.layout.custom_fragment_tutorial_2, container, false);
                }
                break;
            case 3:
                if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                    rootView = inflater.inflate(R.layout.fragment_tutorial_3, container, false);
                } else {
                    rootView = inflater.inflate(R.layout.custom_fragment_tutorial_3, container, false);
                }
                break;
            case 4:
                if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                    rootView = inflater.inflate(R.layout.fragment_tutorial_4, container, false);
                } else {
                    rootView = inflater.inflate(R.layout.custom_fragment_tutorial_4, container, false);
                }
                break;
        }
        return rootView;
    }

}
