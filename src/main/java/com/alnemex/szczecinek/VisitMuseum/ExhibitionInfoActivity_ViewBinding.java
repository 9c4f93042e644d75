/*
 * Connects ExhibitionInfoActivity's annotated fields to their views and its sightsee button to
 * goToExhibitionButton, as ButterKnife.bind does for that activity. The constructor looks up each
 * id in the source view, casts it to the field's type and assigns it. unbind undoes this by
 * clearing every field and the click listener, and may run only once per binding.
 */
package com.alnemex.szczecinek.VisitMuseum;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alnemex.szczecinek.FontsTextViews.RobotoRegularTextView;
import com.alnemex.szczecinek.R;

public class ExhibitionInfoActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is set to null on unbind, which is how a repeated unbind is detected.
   */
  private ExhibitionInfoActivity target;

  /**
   * The sightsee button is kept here so unbind can remove its listener.
   */
  private View view2131820777;

  @UiThread
  public ExhibitionInfoActivity_ViewBinding(ExhibitionInfoActivity target) {
    // Uses the window's decor view as the search root, so it must run after setContentView, as the
    // activity's onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExhibitionInfoActivity_ViewBinding(final ExhibitionInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.exhibitionName = Utils.findRequiredViewAsType(source, R.id.exhibitionName, "field 'exhibitionName'", RobotoRegularTextView.class);
    target.exhibitionType = Utils.findRequiredViewAsType(source, R.id.exhibitionType, "field 'exhibitionType'", RobotoRegularTextView.class);
    target.averageGrade = Utils.findRequiredViewAsType(source, R.id.averageGradeValue, "field 'averageGrade'", RobotoRegularTextView.class);
    target.userGrade = Utils.findRequiredViewAsType(source, R.id.userGradeValue, "field 'userGrade'", RobotoRegularTextView.class);
    target.exhibitionInfo = Utils.findRequiredViewAsType(source, R.id.exhibitionInfoTextView, "field 'exhibitionInfo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sightseeButton, "field 'sightseeButton' and method 'goToExhibitionButton'");
    target.sightseeButton = Utils.castView(view, R.id.sightseeButton, "field 'sightseeButton'", Button.class);
    view2131820777 = view;
    // The debouncing listener drops a second tap arriving immediately after the first, so a quick
    // double tap does not start VisitMuseum twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToExhibitionButton();
      }
    });
    target.exhibitionImage = Utils.findRequiredViewAsType(source, R.id.exhibitionLogo, "field 'exhibitionImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExhibitionInfoActivity target = this.target;
    // Throwing here makes a second unbind fail loudly instead of acting on already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.exhibitionName = null;
    target.exhibitionType = null;
    target.averageGrade = null;
    target.userGrade = null;
    target.exhibitionInfo = null;
    target.sightseeButton = null;
    target.exhibitionImage = null;

    // The listener holds a reference to the activity, so it is removed before the field is
    // cleared.
    view2131820777.setOnClickListener(null);
    view2131820777 = null;
  }
}
