package com.lorbeza.ui.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorbeza.AddBusinessActivity;
import com.lorbeza.BusinessTypeActivity;
import com.lorbeza.Global;
import com.lorbeza.R;
import com.lorbeza.adapter.BusinessListAdapter;

import model.Business;

/**
 * The user's businesses: a row opens the business form to edit it, the add button picks a type
 * for one more. Either form answers RESULT_OK after it has stored the businesses again.
 */
public class BusinessFragment extends Fragment {

    private static final int EDIT_BUSINESS = 1;
    private static final int ADD_BUSINESS = 2;

    Context context;
    RecyclerView businessRecycler;

    /** AddBusinessActivity replaces the stored list, so the adapter is made again from it. */
    private void showBusinesses() {
        businessRecycler.setAdapter(new BusinessListAdapter(Global.getStoredItems(), context, this::editBusiness));
    }

    private void editBusiness(int position) {
        Business business = Global.getStoredItems().get(position);
        Intent intent = new Intent(context, AddBusinessActivity.class);
        intent.putExtra("is_edit", true);
        intent.putExtra("business_detail", business);
        // Only the default business's logo is kept locally for the poster editors.
        intent.putExtra("replace_logo", business.getDefault().equalsIgnoreCase("1"));
        startActivityForResult(intent, EDIT_BUSINESS);
    }

    private void addBusiness(View view) {
        Intent intent = new Intent(context, BusinessTypeActivity.class);
        intent.putExtra("is_add_more", true);
        startActivityForResult(intent, ADD_BUSINESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            showBusinesses();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_business, container, false);

        businessRecycler = view.findViewById(R.id.rv_business_list);
        businessRecycler.setLayoutManager(new LinearLayoutManager(context));
        showBusinesses();

        view.findViewById(R.id.btnAddBusiness).setOnClickListener(this::addBusiness);
        return view;
    }
}
