/*
 * Shows the online storage accounts as a single-choice list and lets the user switch the selected
 * one. The list is rebuilt from the account manager on every resume, so accounts added or removed
 * while the fragment was away appear when it returns. The accounts field keeps the same order as
 * the adapter's names, which lets a click position map back to its account. A click stores the
 * choice, closes the host's drawer and asks the main fragment to show it, but only when the host
 * and the main fragment have the expected types.
 */
package com.meltarix.portal.android.onlinestorage.account.dropdown;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment;
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts, the selected one checked; picking one selects it.
 */
public class AccountsFragment extends Fragment {

    private ListView listView;
    /**
     * Replaced on every showAccounts; entry i is row i of the current adapter, which is how the
     * click listener finds its account.
     */
    private List<OnlineStorageAccount> accounts = new ArrayList<>();

    public static AccountsFragment newInstance() {
        return new AccountsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Reads the field at click time, so it always uses the list set by the latest
        // showAccounts.
        listView.setOnItemClickListener((parent, view, position, id) -> select(accounts.get(position)));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than in onCreateView refreshes both the rows and the check mark
        // each time the fragment comes back.
        showAccounts();
    }

    private void showAccounts() {
        OnlineStorageAccountManager accountManager = ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager();
        accounts = accountManager.getListOfAccounts();
        OnlineStorageAccount selected = accountManager.getSelectedAccount();

        List<String> names = new ArrayList<>();
        // Stays INVALID_POSITION when nothing matches, for example when no account is selected,
        // and then no row is checked.
        int selectedPosition = ListView.INVALID_POSITION;
        for (int i = 0; i < accounts.size(); i++) {
            names.add(accounts.get(i).getLoginName());
            // Matched by account id, not by object identity, because the selected account is a
            // separate instance from those in the list.
            if (selected != null && selected.getAccountId().equals(accounts.get(i).getAccountId())) {
                selectedPosition = i;
            }
        }
        // The check is set after the adapter, since the position refers to a row of this new
        // adapter.
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        if (selectedPosition != ListView.INVALID_POSITION) {
            listView.setItemChecked(selectedPosition, true);
        }
    }

    /**
     * Selects the account, closes the drawer and shows the account on the main screen.
     */
    private void select(OnlineStorageAccount account) {
        // Stored first, so showSelectedAccount below reads the new selection.
        ComponentProvider.getApplicationComponent().getOnlineStorageAccountManager().setSelectedAccount(account.getAccountId());
        // Outside a HostActivityApi host, only the selection changes and the drawer and main
        // screen are left alone.
        if (getActivity() instanceof HostActivityApi) {
            HostActivityApi hostActivity = (HostActivityApi) getActivity();
            hostActivity.closeDrawer();
            if (hostActivity.getCurrentMainFragment() instanceof SmartDriveFragment) {
                ((SmartDriveFragment) hostActivity.getCurrentMainFragment()).showSelectedAccount();
            }
        }
    }
}
