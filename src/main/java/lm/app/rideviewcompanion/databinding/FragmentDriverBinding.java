package lm.app.rideviewcompanion.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;

import lecho.lib.hellocharts.view.PieChartView;

/**
 * Holds direct references to the views of the driver fragment layout, so callers reach them
 * without repeated lookups. Every field is final and declared non-null.
 */
public final class FragmentDriverBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final FlexboxLayout chipsContainer;

  /**
   * Typed as ShimmerIncidentBinding rather than a View, so its children are reached through that
   * object's own fields.
   */
  @NonNull
  public final ShimmerIncidentBinding shimmerIncident;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final PieChartView pieChart;

  @NonNull
  public final LinearLayout summaryLayout;

  @NonNull
  public final RelativeLayout emptyStateLayout;

  @NonNull
  public final RecyclerView incidentList;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerChart;

  @NonNull
  public final ShimmerFrameLayout shimmerList;

  @NonNull
  public final ShimmerFrameLayout shimmerSummary;

  @NonNull
  public final ShimmerFrameLayout shimmerFooter;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView valueText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView dateText;

  /**
   * Takes every view ready-made and only stores it. No lookup or null check happens here, so
   * callers must pass the real views. Many arguments share a type, so a swap would still compile.
   */
  public FragmentDriverBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull FlexboxLayout chipsContainer,
      @NonNull ShimmerIncidentBinding shimmerIncident, @NonNull LinearLayout contentLayout,
      @NonNull PieChartView pieChart, @NonNull LinearLayout summaryLayout,
      @NonNull RelativeLayout emptyStateLayout, @NonNull RecyclerView incidentList,
      @NonNull LinearLayout bottomLayout, @NonNull ShimmerFrameLayout shimmerChart,
      @NonNull ShimmerFrameLayout shimmerList, @NonNull ShimmerFrameLayout shimmerSummary,
      @NonNull ShimmerFrameLayout shimmerFooter, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView valueText, @NonNull TextView statusText,
      @NonNull TextView labelText, @NonNull TextView dateText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.chipsContainer = chipsContainer;
    this.shimmerIncident = shimmerIncident;
    this.contentLayout = contentLayout;
    this.pieChart = pieChart;
    this.summaryLayout = summaryLayout;
    this.emptyStateLayout = emptyStateLayout;
    this.incidentList = incidentList;
    this.bottomLayout = bottomLayout;
    this.shimmerChart = shimmerChart;
    this.shimmerList = shimmerList;
    this.shimmerSummary = shimmerSummary;
    this.shimmerFooter = shimmerFooter;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.valueText = valueText;
    this.statusText = statusText;
    this.labelText = labelText;
    this.dateText = dateText;
  }

  /**
   * The root is the outermost RelativeLayout, the view to hand to the host.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
