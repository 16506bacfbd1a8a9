/*
 * Binds LaucherActivity's viewPage and llPoint to the views with ids viewpage and llPoint, both of
 * which must be present, casting each to the field's type. unbind sets both fields back to null.
 */
package com.zenvevan.wb.ictrlk1.activity;

import butterknife.ButterKnife;

import com.zenvevan.wb.ictrlk1.R;

public class LaucherActivity$$ViewBinder<T extends LaucherActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.viewPage = finder.castView(finder.findRequiredView(source, R.id.viewpage, "field 'viewPage'"), R.id.viewpage, "field 'viewPage'");
        target.llPoint = finder.castView(finder.findRequiredView(source, R.id.llPoint, "field 'llPoint'"), R.id.llPoint, "field 'llPoint'");
    }

    @Override
    public void unbind(T target) {
        target.viewPage = null;
        target.llPoint = null;
    }
}
