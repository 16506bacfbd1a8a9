/*
 * Connects the eight view fields of a Main2ActivityFragment to views found in source by resource
 * id, and later lets go of them. bind fetches each id with findRequiredView and casts the result
 * to the field's declared type, so a missing id or a view of the wrong class fails at bind time
 * rather than later. unbind sets exactly the same eight fields to null.
 */
package com.zenvevan.wb.ictrlk1;

import android.view.View;

import butterknife.ButterKnife;

public class Main2ActivityFragment$$ViewBinder<T extends Main2ActivityFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.connect_img, "field 'connectImg'");
    target.connectImg = finder.castView(view, R.id.connect_img, "field 'connectImg'");
    view = finder.findRequiredView(source, R.id.setting_btn, "field 'settingBtn'");
    target.settingBtn = finder.castView(view, R.id.setting_btn, "field 'settingBtn'");
    // The field flatButton is bound to the id disconnct, and the description string carries the
    // field name, not the id.
    view = finder.findRequiredView(source, R.id.disconnct, "field 'flatButton'");
    target.flatButton = finder.castView(view, R.id.disconnct, "field 'flatButton'");
    view = finder.findRequiredView(source, R.id.simple_tab1, "field 'simpleTab1'");
    target.simpleTab1 = finder.castView(view, R.id.simple_tab1, "field 'simpleTab1'");
    view = finder.findRequiredView(source, R.id.simple_tab2, "field 'simpleTab2'");
    target.simpleTab2 = finder.castView(view, R.id.simple_tab2, "field 'simpleTab2'");
    view = finder.findRequiredView(source, R.id.simple_tab3, "field 'simpleTab3'");
    target.simpleTab3 = finder.castView(view, R.id.simple_tab3, "field 'simpleTab3'");
    view = finder.findRequiredView(source, R.id.simple_tab4, "field 'simpleTab4'");
    target.simpleTab4 = finder.castView(view, R.id.simple_tab4, "field 'simpleTab4'");
    view = finder.findRequiredView(source, R.id.simple_radiogroup, "field 'simpleRadiogroup'");
    target.simpleRadiogroup = finder.castView(view, R.id.simple_radiogroup, "field 'simpleRadiogroup'");
  }

  /**
   * Any field added to bind needs a matching null here, or unbind keeps holding its view.
   */
  @Override
  public void unbind(T target) {
    target.connectImg = null;
    target.settingBtn = null;
    target.flatButton = null;
    target.simpleTab1 = null;
    target.simpleTab2 = null;
    target.simpleTab3 = null;
    target.simpleTab4 = null;
    target.simpleRadiogroup = null;
  }
}
