// Stand-in for the metaio SDK's com.metaio.permissions.fragments.BaseFragment (proprietary, on no
// registry): a Fragment that tells whether it is still alive (added and not being removed).
package com.metaio.permissions.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public boolean isFragmentIsAlive() {
        return isAdded() && !isRemoving() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }
}
