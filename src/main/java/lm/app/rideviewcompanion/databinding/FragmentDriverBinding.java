/*
 * Holds direct references to the views of a driver summary screen rooted at a RelativeLayout, so
 * callers reach each widget through a field instead of searching the tree. Every value comes in
 * through the constructor and is only stored. This class finds no views itself, so whoever builds
 * it must look up every view first. getRoot hands back the RelativeLayout, which is the view to
 * attach.
 */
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

public final class FragmentDriverBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnRetry;

  @NonNull
  public final FlexboxLayout chartLabels;

  /**
   * This is a nested binding, not a View: it carries its own root and child fields, which are
   * reached through this field.
   */
  @NonNull
  public final ShimmerIncidentBinding includShimmer;

  @NonNull
  public final LinearLayout llIncidents;

  /**
   * A chart widget from the hellocharts library; this binding only exposes it and sets no chart
   * data.
   */
  @NonNull
  public final PieChartView pieChart;

  @NonNull
  public final LinearLayout rlNoData;

  @NonNull
  public final RelativeLayout rlSummaryChart;

  @NonNull
  public final RecyclerView rvHighLights;

  @NonNull
  public final LinearLayout shimerHighlights;

  /**
   * shimerLayout, shimmerIncident, shimmerLabel and shimmerTrip are four separate
   * ShimmerFrameLayout fields; nothing here starts or stops their animation.
   */
  @NonNull
  public final ShimmerFrameLayout shimerLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerIncident;

  @NonNull
  public final ShimmerFrameLayout shimmerLabel;

  @NonNull
  public final ShimmerFrameLayout shimmerTrip;

  @NonNull
  public final TextView tvHighlights;

  @NonNull
  public final TextView tvInncidentsCount;

  @NonNull
  public final TextView tvNodata;

  @NonNull
  public final TextView tvSelectTime;

  @NonNull
  public final TextView tvTripCount;

  @NonNull
  public final TextView tvViewIncidents;

  /**
   * Arguments are stored in the order given. Several share a type (six TextViews, four
   * ShimmerFrameLayouts, three LinearLayouts), so swapping two of them still compiles but wires
   * the wrong widget. The annotations are not checked at run time, so a null passed in is kept.
   */
  public FragmentDriverBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton btnRetry, @NonNull FlexboxLayout chartLabels,
      @NonNull ShimmerIncidentBinding includShimmer, @NonNull LinearLayout llIncidents,
      @NonNull PieChartView pieChart, @NonNull LinearLayout rlNoData,
      @NonNull RelativeLayout rlSummaryChart, @NonNull RecyclerView rvHighLights,
      @NonNull LinearLayout shimerHighlights, @NonNull ShimmerFrameLayout shimerLayout,
      @NonNull ShimmerFrameLayout shimmerIncident, @NonNull ShimmerFrameLayout shimmerLabel,
      @NonNull ShimmerFrameLayout shimmerTrip, @NonNull TextView tvHighlights,
      @NonNull TextView tvInncidentsCount, @NonNull TextView tvNodata, @NonNull TextView tvSelectTime,
      @NonNull TextView tvTripCount, @NonNull TextView tvViewIncidents) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.chartLabels = chartLabels;
    this.includShimmer = includShimmer;
    this.llIncidents = llIncidents;
    this.pieChart = pieChart;
    this.rlNoData = rlNoData;
    this.rlSummaryChart = rlSummaryChart;
    this.rvHighLights = rvHighLights;
    this.shimerHighlights = shimerHighlights;
    this.shimerLayout = shimerLayout;
    this.shimmerIncident = shimmerIncident;
    this.shimmerLabel = shimmerLabel;
    this.shimmerTrip = shimmerTrip;
    this.tvHighlights = tvHighlights;
    this.tvInncidentsCount = tvInncidentsCount;
    this.tvNodata = tvNodata;
    this.tvSelectTime = tvSelectTime;
    this.tvTripCount = tvTripCount;
    this.tvViewIncidents = tvViewIncidents;
  }

  /**
   * Returns the RelativeLayout passed in as rootView; adding it to a parent brings every field's
   * view along with it.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

}
