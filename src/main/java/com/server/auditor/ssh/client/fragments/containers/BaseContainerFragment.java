package com.server.auditor.ssh.client.fragments.containers;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

public class BaseContainerFragment extends Fragment {
    /** True on a screen of 600dp or wider, where both panels show side by side. */
    protected boolean isTabletLayout() {
        return getResources().getBoolean(R.bool.isTablet);
    }
}
