/*
 * Abstract fragment base that makes each subclass a RefreshListener.
 */
package com.jalrovex.redesign.fragment;

import android.support.v4.app.Fragment;

import com.jalrovex.redesign.utility.RefreshListener;

public abstract class BaseFragment extends Fragment implements RefreshListener {

}
