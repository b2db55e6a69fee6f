/*
 * Shows a store's decoration as a vertical RecyclerView list. The store id comes from the
 * arguments bundle set by newInstance, is read in onViewCreated, and is then sent in a POST to the
 * storeIndex endpoint. DecorateHomeFragment$1 handles the reply asynchronously, filling the shared
 * items list and notifying adapter. The list object never changes identity, because the adapter
 * was built with a reference to it.
 */
package com.calsafen.app.ui.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.decorate.DecorateItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Home page of a decorated store: the store's decoration sections (banner, goods recommend,
 * picture group) shown by DecorateAdapter. The response is handled by DecorateHomeFragment$1.
 */
public class DecorateHomeFragment extends Fragment {
    private static final String TAG = "DecorateHomeFragment";
    private static final String ARG_STORE_ID = "store_id";

    /**
     * Written by the response callback on the UI thread; it is the only data source for the
     * adapter.
     */
    final List<DecorateItem> items = new ArrayList<>();
    DecorateAdapter adapter;
    private final OkHttpClient client = new OkHttpClient();
    private String storeId;

    public static DecorateHomeFragment newInstance(String storeId) {
        DecorateHomeFragment fragment = new DecorateHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STORE_ID, storeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the items field, which the callback later refills before calling
        // notifyDataSetChanged.
        adapter = new DecorateAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, storeId stays null and the request is still sent.
        if (getArguments() != null) {
            storeId = getArguments().getString(ARG_STORE_ID);
        }
        // Loading runs every time a view is created, so a recreated view fetches again and its
        // items are replaced.
        loadDecoration();
    }

    /**
     * Posts the same storeIndex query that StoreRouter uses to tell decorated stores apart.
     */
    private void loadDecoration() {
        String url = Config.getInstance().getEnvProperty("base.url") + "/v3/system/front/deco/storeIndex";
        // JSONObject.quote wraps storeId in quotes and escapes it so the body stays valid JSON;
        // example: storeId 12 gives {"os":"android","storeId":"12"}.
        String jsonBody = "{\"os\":\"android\",\"storeId\":" + JSONObject.quote(storeId) + "}";
        e_2.o(TAG, "loadDecoration: url=" + url + ", storeId=" + storeId);
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(jsonBody, MediaType.get("application/json")))
                .build();
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread.
        client.newCall(request).enqueue(new DecorateHomeFragment$1(this));
    }
}
