// Stand-in for the vendor support library's BaseFragment: a plain androidx Fragment.
package com.realsil.sdk.support.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
