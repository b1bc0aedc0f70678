/*
 * Backs the contact search screen: start shows the model's modules. Each non-empty keyword is sent
 * to the ContactSearchPresenter model. Its result maps are then either shown under the contact
 * title or replaced by a no-result status page. An empty keyword goes back to the module list.
 * Both callbacks check the view, which release sets to null, so replies that come after teardown
 * are dropped.
 */
package com.quaralia.app.presenter2;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.app.contract.ModuleContract;
import com.quaralia.app.presenter.ContactSearchPresenter;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ui.baseactivity.control.ActivityControl;
import com.google.gson.JsonObject;

/**
 * The search screen (SearchActivity): before a query the searchable modules, after it the users
 * found for the keyword. release lets go of the view.
 */
public class SearchPresenterImpl implements ModuleContract.ModulePresenter {

    private ActivityControl control;
    private ModuleContract.ModuleView view;
    private ModuleContract.ModuleModel model;

    public SearchPresenterImpl(ActivityControl control, ModuleContract.ModuleView view) {
        this.control = control;
        this.view = view;
        model = new ContactSearchPresenter(control.getActivity().getIntent());
    }

    @Override
    public void start() {
        view.showModules(model.getModules());
        view.showModuleEnabled(true);
    }

    @Override
    public void onModuleSelected(final String keyword) {
        // Clearing the box shows the modules again without sending a request.
        if (TextUtils.isEmpty(keyword)) {
            view.showModuleEnabled(true);
            return;
        }
        model.requestModule(control.getContext(), keyword, new ResponseCallback<Integer>() {
            @Override
            public void onResponse(@Nullable Integer result) {
                // The request may answer after release; a null view marks that the screen is gone.
                if (view == null) {
                    return;
                }
                // The callback's result value is not read; the outcome is judged only by the
                // model's maps after the request.
                if (model.getModuleMaps().isEmpty()) {
                    view.showModuleEnabled(false);
                    view.showModuleName(null);
                    control.getStatusPage().showStatus(R.mipmap.img_person_none_bg,
                            control.getContext().getString(R.string.search_no_result));
                } else {
                    view.showModuleName(control.getContext().getString(R.string.search_contact_title));
                    view.showModuleMaps(model.getModuleMaps());
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject data) {
                // On failure the module list comes back and the error text is toasted.
                if (view != null) {
                    view.showModuleEnabled(true);
                    control.toast(errorMsg);
                }
            }
        }, 0);
    }

    @Override
    public void release() {
        view = null;
    }
}
