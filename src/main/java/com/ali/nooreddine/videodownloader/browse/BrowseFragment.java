/*
 * Builds the browse screen: a toolbar whose back arrow follows layout direction, an address field,
 * and a list of site shortcuts chosen by feature flags in Utils. Typing an address, tapping a
 * shortcut and arriving with a urlExtra argument all lead to onItemClick, which swaps this
 * fragment for a BrowseWebView that carries the URL. The fragment acts as its adapter's
 * BrowseView, so taps go from the adapter straight back here.
 */
package com.ali.nooreddine.videodownloader.browse;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.ali.nooreddine.videodownloader.BaseFragment;
import com.ali.nooreddine.videodownloader.R;
import com.ali.nooreddine.videodownloader.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BrowseFragment extends BaseFragment implements BrowseView {

    private EditText link_value;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_browse, container, false);
        RecyclerView rv_browse_list = v.findViewById(R.id.rv_browse_list);
        Toolbar tb_browse = v.findViewById(R.id.tb_browse);
        link_value = v.findViewById(R.id.link_value);

        // In right-to-left layouts "back" points right, so the forward arrow is used as the
        // navigation icon.
        if (Utils.isRTL()) {
            tb_browse.setNavigationIcon(R.drawable.ic_arrow_forward_black_24dp);
        } else {
            tb_browse.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        }
        tb_browse.setNavigationOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // Open the typed address when Enter is pressed, adding a scheme if missing
        link_value.setOnKeyListener((view, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_ENTER) {
                String url = link_value.getText().toString();
                if (!url.contains("http")) {
                    url = String.format("http://%s", url);
                }
                // If the address is still invalid, nothing opens and the keyboard stays up.
                if (URLUtil.isValidUrl(url)) {
                    onItemClick(url);
                    Utils.hideSoftKeyboard(getActivity(), link_value);
                }
                // Returning true consumes Enter, so the EditText gets no default handling for it.
                return true;
            }
            return false;
        });

        // An incoming urlExtra is read now but only acted on after the list and adapter are set
        // up.
        String url = null;
        if (getArguments() != null) {
            url = getArguments().getString("urlExtra");
        }

        // Shortcuts are added in a fixed order (Facebook, Instagram, Twitter, YouTube), each only
        // if its flag is on, so the list may be empty.
        List<MethodModel> models = new ArrayList<>();
        if (Utils.fbEnabled()) {
            MethodModel model = new MethodModel();
            model.setTitle(getString(R.string.fb_title));
            model.setIcon(R.drawable.ic_facebook);
            model.setUrl("https://www.facebook.com/");
            models.add(model);
        }
        if (Utils.instaEnabled()) {
            MethodModel model = new MethodModel();
            model.setTitle(getString(R.string.ins_title));
            model.setIcon(R.drawable.ic_insta);
            model.setUrl("https://www.instagram.com/");
            models.add(model);
        }
        if (Utils.twEnabled()) {
            MethodModel model = new MethodModel();
            model.setTitle(getString(R.string.tw_title));
            model.setIcon(R.drawable.ic_twitter_brands);
            model.setUrl("https://twitter.com/");
            models.add(model);
        }
        // YouTube needs both the general flag and the browse-specific flag.
        if (Utils.ytEnabled() && Utils.ytInBrowseEnabled()) {
            MethodModel model = new MethodModel();
            model.setTitle(getString(R.string.yt_title));
            model.setIcon(R.drawable.ic_yt);
            model.setUrl("https://www.youtube.com/");
            models.add(model);
        }
        BrowseAdapter adapter = new BrowseAdapter(models, this, getContext());
        rv_browse_list.setAdapter(adapter);

        // A non-empty urlExtra opens the web view at once and replaces this fragment before the
        // user sees the list.
        if (url != null && !url.isEmpty()) {
            onItemClick(url);
        }

        return v;
    }


    @Override
    public void onItemClick(String url) {
        // This skips the transaction when the fragment is detached or its activity is closing,
        // where getActivity could be null or the commit could fail.
        if (getActivity() != null && !getActivity().isFinishing()) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            BrowseWebView browseWebView = new BrowseWebView();
            Bundle bundle = new Bundle();
            bundle.putString("urlExtra", url);
            // The URL travels under the same urlExtra key that this fragment reads from its own
            // arguments.
            browseWebView.setArguments(bundle);
            // The replace is committed without addToBackStack.
            fragmentManager.beginTransaction().replace(R.id.fragment_frame, browseWebView).commit();
        }
    }
}
