/*
 * Adapts DistrictSelection rows to a RecyclerView with three holder kinds: the overview card,
 * next-clearance rows and date section rows. The view type comes from each selection's id,
 * overridden to 2 for date-row schedules. The adapter keeps the last overview holder it created,
 * so hideProgress and setNextClearanceVisible can toggle that card's loading bar and clearance
 * container outside of binding. Both do nothing until that holder exists.
 */
package de.talbevia.admin.rijsge.modules.garbage.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import de.talbevia.admin.rijsge.R;
import de.talbevia.admin.rijsge.TitanApp;
import de.talbevia.admin.rijsge.modules.garbage.model.DistrictSelection;
import de.talbevia.admin.rijsge.modules.garbage.overview.GarbageOverviewHolder;
import de.talbevia.admin.rijsge.modules.garbage.overview.GarbageSectionHolder;
import de.talbevia.admin.rijsge.modules.garbage.overview.NextClearanceHolder;
import de.talbevia.admin.rijsge.modules.municipal.garbage.district.model.ScheduleEntry;
import de.talbevia.admin.rijsge.services.DateFormatter;
import de.opwoco.android.lunamas.util.NetworkUtils;

import java.util.List;
import java.util.Locale;

public class GarbageOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<DistrictSelection> items;
  /**
   * The last overview holder created; it stays null until the overview row is first created.
   */
  private GarbageOverviewHolder overviewHolder;
  private boolean showProgress;

  public GarbageOverviewAdapter(List<DistrictSelection> items, boolean showProgress) {
    this.items = items;
    this.showProgress = showProgress;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;

    /* View type 1: next clearance, 2: date section, otherwise the overview card */
    if (viewType == 1) {
      LinearLayout nextClearanceLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_garbage_next_clearance, parent, false);
      viewHolder = new NextClearanceHolder(nextClearanceLayout);
    } else if (viewType == 2) {
      LinearLayout sectionLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_garbage_section, parent, false);
      viewHolder = new GarbageSectionHolder(sectionLayout);
    } else {
      // Any type other than 1 or 2, such as the overview card's id 0, gets the overview layout.
      LinearLayout overviewLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_garbage_overview, parent, false);
      overviewHolder = new GarbageOverviewHolder(overviewLayout);
      viewHolder = overviewHolder;
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    DistrictSelection selection = items.get(position);

    // With showProgress set at construction, binding any row hides the overview loading bar.
    if (showProgress) {
      hideProgress();
    }

    if (holder instanceof GarbageOverviewHolder) {
      GarbageOverviewHolder garbageHolder = (GarbageOverviewHolder) holder;
      garbageHolder.selection = selection;

      // Without network, the card hides its clearance container and loading bar at bind time.
      if (!NetworkUtils.isNetworkAvailable(TitanApp.getInstance())) {
        setNextClearanceVisible(false);
        hideProgress();
      }
    } else if (holder instanceof NextClearanceHolder) {
      ((NextClearanceHolder) holder).bind(selection.getSchedule());
    } else if (holder instanceof  GarbageSectionHolder) {
      GarbageSectionHolder headerHolder = (GarbageSectionHolder) holder;
      ScheduleEntry entry = selection.getSchedule();
      // Formats the date read as dd.MM.yyyy, then appends the raw date value after the colon.
      headerHolder.bind(DateFormatter.formatDate(entry.getDate(), "dd.MM.yyyy", Locale.getDefault()) + ": " + entry.getDate());
    }

  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    DistrictSelection selection = items.get(position);
    // For example, id 1 with a date-row schedule gives 2, id 1 with an ordinary schedule gives 1,
    // and the overview card with id 0 and no schedule gives 0.
    return selection.getSchedule() != null && selection.getSchedule().isDateRow() ? 2 : selection.getId();
  }

  /**
   * Appends a selection to the end of the list, shows the next clearance
   * container and hides the loading bar.
   */
  public void addItem(DistrictSelection selection) {
    setNextClearanceVisible(true);
    hideProgress();

    // Index getItemCount() equals the list size, so this appends. The list is the one passed to
    // the constructor, so the caller's list grows too, and notifyDataSetChanged rebinds every row.
    items.add(getItemCount(), selection);
    notifyDataSetChanged();
  }

  public void hideProgress() {
    if (overviewHolder != null && overviewHolder.loadingBar != null) {
      overviewHolder.loadingBar.setVisibility(View.GONE);
    }
  }

  public void setNextClearanceVisible(boolean visible) {
    if (overviewHolder != null && overviewHolder.nextClearanceContainer != null) {
      if (visible) {
        overviewHolder.nextClearanceContainer.setVisibility(View.VISIBLE);
      } else {
        overviewHolder.nextClearanceContainer.setVisibility(View.GONE);
      }
    }
  }
}
