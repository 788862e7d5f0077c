/*
 * Fills a fixed 40-row home list in which each list position is one row kind: a banner at 0, then
 * header, grid and footer rows for machines, free picks, events, diaries, new machines, racers,
 * parts, circuits and teams. getView switches on the position and passes the recycled row to one
 * setter. That setter inflates a layout when none is given, casts getItem(position) to the data
 * class the row expects, fills up to two, three or four image cells and calls the layout's
 * makeView. getItemViewType groups positions by the layout their setter uses, so a recycled view
 * always fits the cast its setter makes. Taps on cells and header search buttons go to the public
 * listener, which is read at click time.
 */
package jp.obreto.mini4wd.condele.view.adapter.top;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.banner.CDLBanner;
import jp.obreto.mini4wd.condele.model.circuit.CDLCircuit;
import jp.obreto.mini4wd.condele.model.diary.CDLDiary;
import jp.obreto.mini4wd.condele.model.event.CDLEvent;
import jp.obreto.mini4wd.condele.model.image.CDLImage;
import jp.obreto.mini4wd.condele.model.item.CDLItem;
import jp.obreto.mini4wd.condele.model.machine.CDLMachine;
import jp.obreto.mini4wd.condele.model.part.CDLPart;
import jp.obreto.mini4wd.condele.model.racer.CDLRacer;
import jp.obreto.mini4wd.condele.model.team.CDLTeam;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLAdapterData;
import jp.obreto.mini4wd.condele.view.adapter.common.CDLCommonAdapterData;
import jp.obreto.mini4wd.condele.view.image.CDLImageView;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid2Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid3Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonGrid4Layout;
import jp.obreto.mini4wd.condele.view.layout.CDLCommonMoreLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTopBannerLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTopHeaderLayout;
import jp.obreto.mini4wd.condele.view.layout.CDLTopMachineUpperLayout;

/**
 * The backing list is read by position, so entry i must be the data for the row whose constant
 * equals i. Header entries must be CDLTopHeaderAdapterData, the upper machine entry
 * CDLTopMachineUpperAdapterData, and the banner and grid entries CDLCommonAdapterData. Any other
 * class makes the setter's cast throw ClassCastException. Footer entries are never read.
 */
public class CDLTopAdapter extends ArrayAdapter<CDLAdapterData> {

	/**
	 * Each constant is both the list index of its row and the switch key in getView, and
	 * getItemViewType maps these 40 positions onto seven layout types. Inserting a row means
	 * renumbering every later constant, and the backing list's order must follow.
	 */
	public final static int CDL_TOP_ITEM_BANNER = 0;
	public final static int CDL_TOP_ITEM_MACHINE_HEADER = 1;
	/**
	 * The only position given view type 1, so the top_machine_upper layout is never shared with
	 * another row.
	 */
	public final static int CDL_TOP_ITEM_MACHINE_UPPER = 2;
	public final static int CDL_TOP_ITEM_MACHINE_2ND = 3;
	public final static int CDL_TOP_ITEM_MACHINE_3RD = 4;
	public final static int CDL_TOP_ITEM_MACHINE_4TH = 5;
	public final static int CDL_TOP_ITEM_MACHINE_5TH = 6;
	/**
	 * Each section closes with a footer directly after its last grid row. Example: the free
	 * section runs header 8, first row 9, second row 10, footer 11. The machine section has five
	 * rows between header 1 and footer 7.
	 */
	public final static int CDL_TOP_ITEM_MACHINE_FOOTER = 7;
	public final static int CDL_TOP_ITEM_FREE_HEADER = 8;
	public final static int CDL_TOP_ITEM_FREE_1ST = 9;
	public final static int CDL_TOP_ITEM_FREE_2ND = 10;
	public final static int CDL_TOP_ITEM_FREE_FOOTER = 11;
	public final static int CDL_TOP_ITEM_EVENT_HEADER = 12;
	public final static int CDL_TOP_ITEM_EVENT_1ST = 13;
	public final static int CDL_TOP_ITEM_EVENT_2ND = 14;
	public final static int CDL_TOP_ITEM_EVENT_FOOTER = 15;
	public final static int CDL_TOP_ITEM_DIARY_HEADER = 16;
	public final static int CDL_TOP_ITEM_DIARY_1ST = 17;
	public final static int CDL_TOP_ITEM_DIARY_2ND = 18;
	public final static int CDL_TOP_ITEM_DIARY_FOOTER = 19;
	public final static int CDL_TOP_ITEM_NEWMACHINE_HEADER = 20;
	public final static int CDL_TOP_ITEM_NEWMACHINE_1ST = 21;
	public final static int CDL_TOP_ITEM_NEWMACHINE_2ND = 22;
	public final static int CDL_TOP_ITEM_NEWMACHINE_FOOTER = 23;
	public final static int CDL_TOP_ITEM_RACER_HEADER = 24;
	public final static int CDL_TOP_ITEM_RACER_1ST = 25;
	public final static int CDL_TOP_ITEM_RACER_2ND = 26;
	public final static int CDL_TOP_ITEM_RACER_FOOTER = 27;
	public final static int CDL_TOP_ITEM_PART_HEADER = 28;
	public final static int CDL_TOP_ITEM_PART_1ST = 29;
	public final static int CDL_TOP_ITEM_PART_2ND = 30;
	public final static int CDL_TOP_ITEM_PART_FOOTER = 31;
	public final static int CDL_TOP_ITEM_CIRCUIT_HEADER = 32;
	public final static int CDL_TOP_ITEM_CIRCUIT_1ST = 33;
	public final static int CDL_TOP_ITEM_CIRCUIT_2ND = 34;
	public final static int CDL_TOP_ITEM_CIRCUIT_FOOTER = 35;
	public final static int CDL_TOP_ITEM_TEAM_HEADER = 36;
	public final static int CDL_TOP_ITEM_TEAM_1ST = 37;
	public final static int CDL_TOP_ITEM_TEAM_2ND = 38;
	public final static int CDL_TOP_ITEM_TEAM_FOOTER = 39;
	
	/**
	 * Receives taps from bound rows. The entity callbacks get the model object captured when its
	 * cell was filled. The four search callbacks come only from the search buttons on the machine,
	 * part, circuit and diary headers. Footer and banner taps do not pass through this interface;
	 * those rows are enabled list items, so the list's own item click handles them.
	 */
	public interface CDLTopAdapterListener {
		public void onMachine(CDLMachine machine);
		public void onRacer(CDLRacer racer);
		public void onPart(CDLPart part);
		public void onCircuit(CDLCircuit circuit);
		public void onTeam(CDLTeam team);
		public void onEvent(CDLEvent event);
		public void onDiary(CDLDiary diary);
		public void onSearchMachine();
		public void onSearchCircuit();
		public void onSearchPart();
		public void onSearchDiary();
	}
	/**
	 * May be null or replaced at any time. Every click handler reads this field when the tap
	 * happens, not when the row was bound. A listener set after rows are already on screen
	 * therefore still gets their taps, and setting it to null silences them.
	 */
	public CDLTopAdapterListener listener;
	
	/**
	 * Obtained once from the constructor's context and used by every setter to inflate a row
	 * whenever the list passes no recycled view.
	 */
	private LayoutInflater layoutInflater_;

	/**
	 * objects becomes the ArrayAdapter's backing list, so getCount and getItem read straight from
	 * it; its order must follow the position constants.
	 */
	public CDLTopAdapter(Context context, int textViewResourceId,
			List<CDLAdapterData> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    /**
     * Only the banner and the nine footer rows count as enabled list items, so the list's item
     * click and selection apply to them alone. Headers and grid rows are disabled as rows, but
     * taps on their cells and search buttons still reach the click listeners set by the setters.
     * Example: position 11 (FREE_FOOTER) returns true, while position 10 (FREE_2ND) returns false.
     */
    @Override
    public boolean isEnabled(int position) 
    {
        if( position == CDL_TOP_ITEM_MACHINE_FOOTER ||
        		position == CDL_TOP_ITEM_FREE_FOOTER || 
        		position == CDL_TOP_ITEM_NEWMACHINE_FOOTER || 
        		position == CDL_TOP_ITEM_RACER_FOOTER || 
        		position == CDL_TOP_ITEM_PART_FOOTER || 
        		position == CDL_TOP_ITEM_CIRCUIT_FOOTER || 
        		position == CDL_TOP_ITEM_TEAM_FOOTER || 
        		position == CDL_TOP_ITEM_EVENT_FOOTER || 
        		position == CDL_TOP_ITEM_BANNER || 
        		position == CDL_TOP_ITEM_DIARY_FOOTER) {
            return true;
        }else{
            return false;
        }
    };
    
    /**
     * Groups the 40 positions by the layout their setter inflates. Type 0 is the nine header rows,
     * which match no branch and keep the initial value. Type 1 is top_machine_upper, 2
     * common_grid2, 3 common_grid3, 4 common_grid4, 5 the common_more footers and 6 top_banner.
     * The list only hands getView a convertView of the same type, which keeps each setter's cast
     * valid. Moving a position to another setter means moving it here too.
     */
    @Override
    public int getItemViewType(int position)
    {
    	int type = 0;

    	// The banner takes the highest type, 6, which is why getViewTypeCount returns 7.
    	if(position == CDL_TOP_ITEM_BANNER) {
    		type = 6;
    	}
    	else if(position == CDL_TOP_ITEM_MACHINE_UPPER) {
    		type = 1;
    	}
    	else if(position == CDL_TOP_ITEM_MACHINE_2ND ||
    			position == CDL_TOP_ITEM_FREE_1ST ||
    			position == CDL_TOP_ITEM_CIRCUIT_1ST ||
    			position == CDL_TOP_ITEM_CIRCUIT_2ND) {
    		type = 2;
    	}
    	else if(position == CDL_TOP_ITEM_MACHINE_3RD ||
    			position == CDL_TOP_ITEM_MACHINE_4TH ||
    			position == CDL_TOP_ITEM_MACHINE_5TH||
    			position == CDL_TOP_ITEM_FREE_2ND ||
    			position == CDL_TOP_ITEM_PART_1ST ||
    			position == CDL_TOP_ITEM_PART_2ND ||
    			position == CDL_TOP_ITEM_EVENT_1ST||
    			position == CDL_TOP_ITEM_EVENT_2ND||
    			position == CDL_TOP_ITEM_DIARY_1ST||
    			position == CDL_TOP_ITEM_DIARY_2ND||
    			position == CDL_TOP_ITEM_NEWMACHINE_1ST||
    			position == CDL_TOP_ITEM_NEWMACHINE_2ND) {
    		type = 3;
    	} else if(
    			position == CDL_TOP_ITEM_RACER_1ST ||
    			position == CDL_TOP_ITEM_RACER_2ND ||
    			position == CDL_TOP_ITEM_TEAM_1ST ||
    			position == CDL_TOP_ITEM_TEAM_2ND) {
    		type = 4;
    	} else if(position == CDL_TOP_ITEM_MACHINE_FOOTER ||
    			position == CDL_TOP_ITEM_FREE_FOOTER ||
    			position == CDL_TOP_ITEM_RACER_FOOTER ||
    			position == CDL_TOP_ITEM_PART_FOOTER ||
    			position == CDL_TOP_ITEM_CIRCUIT_FOOTER ||
    			position == CDL_TOP_ITEM_TEAM_FOOTER ||
    			position == CDL_TOP_ITEM_EVENT_FOOTER ||
    			position == CDL_TOP_ITEM_NEWMACHINE_FOOTER ||
    			position == CDL_TOP_ITEM_DIARY_FOOTER) {
    		type = 5;
    	}
    	
    	
    	return type; 
    }
    /**
     * The list sizes its recycling pools from this count, so every value getItemViewType returns
     * must lie between 0 and this count minus 1. Adding a type above 6 means raising this number
     * as well.
     */
    @Override
    public int getViewTypeCount()
    {
    	return 7;
    }
    
	/**
	 * Exactly one setter runs for each position. It reuses convertView when it is not null or
	 * inflates a fresh row, and the view it returns is what the list shows. This depends on
	 * getItemViewType assigning the position the type whose layout the chosen setter casts to.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		switch(position) {
		case CDL_TOP_ITEM_BANNER:
			view = setBannerView(view,position);
			break;
		case CDL_TOP_ITEM_MACHINE_HEADER:
		// All nine headers share setHeaderView. The only per-position difference is which search
		// callback, if any, the header's button gets.
		case CDL_TOP_ITEM_FREE_HEADER:
		case CDL_TOP_ITEM_EVENT_HEADER:
		case CDL_TOP_ITEM_DIARY_HEADER:
		case CDL_TOP_ITEM_NEWMACHINE_HEADER:
		case CDL_TOP_ITEM_RACER_HEADER:
		case CDL_TOP_ITEM_PART_HEADER:
		case CDL_TOP_ITEM_CIRCUIT_HEADER:
		case CDL_TOP_ITEM_TEAM_HEADER:
			view = setHeaderView(view,position);
			break;
		case CDL_TOP_ITEM_MACHINE_UPPER:
			view = setMachineUpper(view,position);
			break;
		case CDL_TOP_ITEM_MACHINE_2ND:
			view = setMachine2(view,position);
			break;
		case CDL_TOP_ITEM_MACHINE_3RD:
		case CDL_TOP_ITEM_MACHINE_4TH:
		case CDL_TOP_ITEM_MACHINE_5TH:
		// New-machine rows reuse the lower machine grid3 setter, so their entries must also hold
		// CDLMachine objects.
		case CDL_TOP_ITEM_NEWMACHINE_1ST:
		case CDL_TOP_ITEM_NEWMACHINE_2ND:
			view = setMachine3(view,position);
			break;
		// Footers share one setter that ignores the position; their taps arrive through isEnabled
		// and the list's item click.
		case CDL_TOP_ITEM_MACHINE_FOOTER:
		case CDL_TOP_ITEM_FREE_FOOTER:
		case CDL_TOP_ITEM_NEWMACHINE_FOOTER:
		case CDL_TOP_ITEM_RACER_FOOTER:
		case CDL_TOP_ITEM_PART_FOOTER:
		case CDL_TOP_ITEM_CIRCUIT_FOOTER:
		case CDL_TOP_ITEM_TEAM_FOOTER:
		case CDL_TOP_ITEM_EVENT_FOOTER:
		case CDL_TOP_ITEM_DIARY_FOOTER:
			view = setFooterView(view,position);
			break;
		// The free section's first row has two cells and its second has three, matching view types
		// 2 and 3.
		case CDL_TOP_ITEM_FREE_1ST:
			view = setFree2(view,position);
			break;
		case CDL_TOP_ITEM_FREE_2ND:
			view = setFree3(view,position);
			break;
		case CDL_TOP_ITEM_EVENT_1ST:
		case CDL_TOP_ITEM_EVENT_2ND:
			view = setEvent3(view,position);
			break;
		case CDL_TOP_ITEM_DIARY_1ST:
		case CDL_TOP_ITEM_DIARY_2ND:
			view = setDiary3(view,position);
			break;
		// Racer and team rows each get their own grid4 setter, since they call different listener
		// methods on tap.
		case CDL_TOP_ITEM_RACER_1ST:
		case CDL_TOP_ITEM_RACER_2ND:
			view = setRacer4(view,position);
			break;
		case CDL_TOP_ITEM_PART_1ST:
		case CDL_TOP_ITEM_PART_2ND:
			view = setPart3(view,position);
			break;
		case CDL_TOP_ITEM_CIRCUIT_1ST:
		case CDL_TOP_ITEM_CIRCUIT_2ND:
			view = setCircuit2(view,position);
			break;
		case CDL_TOP_ITEM_TEAM_1ST:
		case CDL_TOP_ITEM_TEAM_2ND:
			view = setTeam4(view,position);
			break;
			
		}
		return view;
	}

	/**
	 * Sets a header's title and wires its search button. The machine, part, circuit and diary
	 * headers forward a tap to their search callback, and every other header gets a null search
	 * listener. Header views are recycled across all nine headers, so the null branch keeps, for
	 * example, a view last shown as the machine header from starting a machine search when reused
	 * as the event header. makeView runs after both the title and the listener are set.
	 */
	public View setHeaderView(View view, int position) {
		if(view == null) {
			view = layoutInflater_.inflate(R.layout.top_header, null);
		}
		// Throws ClassCastException if a header position holds any other data class; only its
		// title is used here.
		CDLTopHeaderAdapterData data = (CDLTopHeaderAdapterData)getItem(position);
		CDLTopHeaderLayout headerLayout = (CDLTopHeaderLayout)view;
		headerLayout.setText(data.title);
		if( position == CDL_TOP_ITEM_MACHINE_HEADER ) {
			headerLayout.setOnSearchListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
					if( listener != null ) {
						listener.onSearchMachine();
					}
				}
				
			});
		} else if( position == CDL_TOP_ITEM_PART_HEADER ) {
			headerLayout.setOnSearchListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if( listener != null ) {
						listener.onSearchPart();
					}
				}
				
			});
		} else if( position == CDL_TOP_ITEM_CIRCUIT_HEADER ) {
			headerLayout.setOnSearchListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
					if( listener != null ) {
						listener.onSearchCircuit();
					}
				}
				
			});
		} else if( position == CDL_TOP_ITEM_DIARY_HEADER ) {
			headerLayout.setOnSearchListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
					if( listener != null ) {
						listener.onSearchDiary();
					}
				}
				
			});
		} else {
			headerLayout.setOnSearchListener(null);
		}
		headerLayout.makeView();
		return view;
	}
	/**
	 * Shows up to three machines, one large cell and two small. The first machine's first image
	 * loads at the L detail size into the left cell. The second and third load at the S size into
	 * the upper and lower right cells. Each filled cell calls onMachine with its machine, and
	 * entries past the third are ignored. Cells are not cleared first, but this is the only view
	 * type 1 position, so a recycled view has only ever shown this row.
	 */
	public View setMachineUpper(View view, int position) {
		if(view == null) {
			view = layoutInflater_.inflate(R.layout.top_machine_upper, null);
		}
		CDLTopMachineUpperAdapterData data = (CDLTopMachineUpperAdapterData)getItem(position);
		// A null machines list skips every cell and only makeView runs. A machine with an empty
		// images list leaves its cell unchanged, and each images list must be non-null because
		// size() is called on it.
		if( data.machines != null ) {
			if( data.machines.size() > 0 ) {
				final CDLMachine machine1 = data.machines.get(0);
				if( machine1.images.size() > 0 ) {
					CDLImage image = machine1.images.get(0);
					CDLImageView image_upper_left = (CDLImageView)view.findViewById(R.id.top_machine_upper_left);
					image_upper_left.setImageWithUrlDetailL(image.url);
					image_upper_left.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onMachine(machine1);
							}
						}
						
					});
				}
			}
			// The second and third machines go to the small right-hand cells, hence the S size
			// loader instead of L.
			if( 1 < data.machines.size() ) {
				final CDLMachine machine2 = data.machines.get(1);
				if( machine2.images.size() > 0 ) {
					CDLImage image = machine2.images.get(0);
					CDLImageView image_upper_right_up = (CDLImageView)view.findViewById(R.id.top_machine_upper_right_up);
					image_upper_right_up.setImageWithUrlDetailS(image.url);
					image_upper_right_up.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onMachine(machine2);
							}
						}
						
					});
				}
			}
			if( 2 < data.machines.size() ) {
				final CDLMachine machine3 = data.machines.get(2);
				if( machine3.images.size() > 0 ) {
					CDLImage image = machine3.images.get(0);
					CDLImageView image_upper_right_down = (CDLImageView)view.findViewById(R.id.top_machine_upper_right_down);
					image_upper_right_down.setImageWithUrlDetailS(image.url);
					image_upper_right_down.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onMachine(machine3);
							}
						}
						
					});
				}
			}
		}
		CDLTopMachineUpperLayout machineUpperLayout;
		machineUpperLayout = (CDLTopMachineUpperLayout)view;
		machineUpperLayout.makeView();
		return view;
	}
	
	/**
	 * Clears both cells, then shows the first image of up to two machines, each tappable to call
	 * onMachine for its own machine. A machine with no images keeps the blank cell and null
	 * listener left by clearCells. A null or empty datas list gives an empty two-cell row. Entries
	 * must be CDLMachine.
	 */
	public View setMachine2(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid2, null);
		}

		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		
		CDLCommonGrid2Layout grid2;
		grid2 = (CDLCommonGrid2Layout)view;
		// Needed because this view may last have shown another type 2 row, such as a circuit row.
		// Without it, that row's images and circuit listeners would stay in any cell this row
		// leaves empty.
		clearCells(grid2);
		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				final CDLMachine machine1 = (CDLMachine)data.datas.get(0);
				if( machine1.images.size() > 0 ) {
					grid2.setImage1(machine1.images.get(0));
					grid2.setImage1ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onMachine(machine1);
							}
						}
						
					});
				}
				
			}
			if( 1 < data.datas.size() ) {
				final CDLMachine machine2 = (CDLMachine)data.datas.get(1);
				if( machine2.images.size() > 0 ) {
					grid2.setImage2(machine2.images.get(0));
					grid2.setImage2ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onMachine(machine2);
							}
						}
						
					});
				}
				
			}
		}
		grid2.makeView();

		return view;
	}
	/**
	 * Shared by the three lower machine rows and both new-machine rows. A cell with no entry gets
	 * a null image and no click listener.
	 */
	public View setMachine3(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid3, null);
		}

		CDLCommonGrid3Layout grid3;
		grid3 = (CDLCommonGrid3Layout)view;
		
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		clearCells(grid3);
		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				// The cast throws if a lower machine or new-machine row holds anything other than
				// CDLMachine; only the first three entries are read.
				final CDLMachine machine1 = (CDLMachine)data.datas.get(0);
				if( machine1.images.size() > 0 ) {
					grid3.setImage1(machine1.images.get(0));
					grid3.setImage1ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onMachine(machine1);
							}
						}
						
					});
				}
			} else {
				grid3.setImage1(null);
			}
			if( 1 < data.datas.size() ) {
				final CDLMachine machine2 = (CDLMachine)data.datas.get(1);
				if( machine2.images.size() > 0 ) {
					grid3.setImage2(machine2.images.get(0));
					grid3.setImage2ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onMachine(machine2);
							}
						}
						
					});
				}
			} else {
				grid3.setImage2(null);
			}
			if( 2 < data.datas.size() ) {
				final CDLMachine machine3 = (CDLMachine)data.datas.get(2);
				if( machine3.images.size() > 0 ) {
					grid3.setImage3(machine3.images.get(0));
					grid3.setImage3ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onMachine(machine3);
							}
						}
						
					});
				}
			} else {
				grid3.setImage3(null);
			}
		}
		grid3.makeView();

		return view;
	}
	/**
	 * Free rows mix kinds. Each entry is a CDLItem whose type decides how object is read: 1 is a
	 * CDLMachine showing its first image and calling onMachine, 2 is a CDLPart showing its single
	 * image and calling onPart, and 3 is a CDLCircuit showing its first image and calling
	 * onCircuit. Any other type leaves the cleared cell blank. Example: entries [type 2 part with
	 * an image, type 3 circuit with no images] give a tappable part in cell 1 and an empty cell 2.
	 */
	public View setFree2(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid2, null);
		}
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		CDLCommonGrid2Layout grid2;
		grid2 = (CDLCommonGrid2Layout)view;
		
		clearCells(grid2);

		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				CDLItem item = (CDLItem)data.datas.get(0);
				// The type field alone chooses the cast of item.object, so a type that disagrees
				// with the object's real class throws ClassCastException.
				if( item.type == 1 ) {
					final CDLMachine machine1 = (CDLMachine)item.object;
					if( machine1.images.size() > 0 ) {
						grid2.setImage1(machine1.images.get(0));
						grid2.setImage1ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onMachine(machine1);
								}
							}
							
						});
					}
				} else if( item.type == 2 ) {
					final CDLPart part1 = (CDLPart)item.object;
					if( part1.image != null ) {
						grid2.setImage1(part1.image);
						grid2.setImage1ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onPart(part1);
								}
							}
							
						});
					}
				} else  if( item.type == 3 ) {
					final CDLCircuit circuit1 = (CDLCircuit)item.object;
					if( circuit1.images.size() > 0 ) {
						grid2.setImage1(circuit1.images.get(0));
						grid2.setImage1ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onCircuit(circuit1);
								}
							}
							
						});
					}
				}
			}
			// The second cell repeats the same three-way choice on the second entry; any entries
			// past the second are ignored.
			if( 1 < data.datas.size() ) {
				CDLItem item = (CDLItem)data.datas.get(1);
				if( item.type == 1 ) {
					final CDLMachine machine2 = (CDLMachine)item.object;
					if( machine2.images.size() > 0 ) {
						grid2.setImage2(machine2.images.get(0));
						grid2.setImage2ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onMachine(machine2);
								}
							}
							
						});
					}
				} else if( item.type == 2 ) {
					final CDLPart part2 = (CDLPart)item.object;
					if( part2.image != null ) {
						grid2.setImage2(part2.image);
						grid2.setImage2ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onPart(part2);
								}
							}
							
						});
					}
				} else  if(item.type == 3) {
					final CDLCircuit circuit2 = (CDLCircuit)item.object;
					if( circuit2.images.size() > 0 ) {
						grid2.setImage2(circuit2.images.get(0));
						grid2.setImage2ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onCircuit(circuit2);
								}
							}
							
						});
					}
				}
			}
		}
		grid2.makeView();
		return view;
	}
	/**
	 * Three-cell form of setFree2, used for the free section's second row. The same item types 1,
	 * 2 and 3 fill cells 1 to 3 from the first three entries, and any other type or missing entry
	 * leaves its cleared cell blank with no listener.
	 */
	public View setFree3(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid3, null);
		}

		CDLCommonGrid3Layout grid3;
		grid3 = (CDLCommonGrid3Layout)view;
		
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);

		clearCells(grid3);

		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				CDLItem item = (CDLItem)data.datas.get(0);
				if( item.type == 1 ) {
					final CDLMachine machine1 = (CDLMachine)item.object;
					if( machine1.images.size() > 0 ) {
						grid3.setImage1(machine1.images.get(0));
						grid3.setImage1ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onMachine(machine1);
								}
							}
							
						});
					}
				} else if( item.type == 2 ) {
					final CDLPart part1 = (CDLPart)item.object;
					if( part1.image != null ) {
						grid3.setImage1(part1.image);
						grid3.setImage1ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onPart(part1);
								}
							}
							
						});
					}
				} else  if(item.type == 3) {
					final CDLCircuit circuit1 = (CDLCircuit)item.object;
					if( circuit1.images.size() > 0 ) {
						grid3.setImage1(circuit1.images.get(0));
						grid3.setImage1ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onCircuit(circuit1);
								}
							}
							
						});
					}
				}
			}
			if( 1 < data.datas.size() ) {
				CDLItem item = (CDLItem)data.datas.get(1);
				if( item.type == 1 ) {
					final CDLMachine machine2 = (CDLMachine)item.object;
					if( machine2.images.size() > 0 ) {
						grid3.setImage2(machine2.images.get(0));
						grid3.setImage2ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onMachine(machine2);
								}
							}
							
						});
					}
				} else if( item.type == 2 ) {
					final CDLPart part2 = (CDLPart)item.object;
					if( part2.image != null ) {
						grid3.setImage2(part2.image);
						grid3.setImage2ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onPart(part2);
								}
							}
							
						});
					}
				} else  if(item.type == 3) {
					final CDLCircuit circuit2 = (CDLCircuit)item.object;
					if( circuit2.images.size() > 0 ) {
						grid3.setImage2(circuit2.images.get(0));
						grid3.setImage2ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onCircuit(circuit2);
								}
							}
							
						});
					}
				}
			}
			// The third entry fills the third cell; a list of exactly two leaves it blank.
			if( 2 < data.datas.size() ) {
				CDLItem item = (CDLItem)data.datas.get(2);
				if( item.type == 1 ) {
					final CDLMachine machine3 = (CDLMachine)item.object;
					if( machine3.images.size() > 0 ) {
						grid3.setImage3(machine3.images.get(0));
						grid3.setImage3ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onMachine(machine3);
								}
							}
							
						});
					}
				} else if( item.type == 2 ) {
					final CDLPart part3 = (CDLPart)item.object;
					if( part3.image != null ) {
						grid3.setImage3(part3.image);
						grid3.setImage3ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onPart(part3);
								}
							}
							
						});
					}
				} else  if(item.type == 3) {
					final CDLCircuit circuit3 = (CDLCircuit)item.object;
					if( circuit3.images.size() > 0 ) {
						grid3.setImage3(circuit3.images.get(0));
						grid3.setImage3ClickListener(new OnClickListener(){
						
							@Override
							public void onClick(View v) {
								if( listener != null ) {
									listener.onCircuit(circuit3);
								}
							}
							
						});
					}
				}
			}
		}
		grid3.makeView();

		return view;
	}
	/**
	 * Fills the four grid4 cells by view id. Each racer's imageIcon URL loads at the L icon size,
	 * and a tap calls onRacer. A racer with a null imageIcon, or a missing entry, leaves that cell
	 * as clearCells left it. Unlike the grid2 and grid3 setters, makeView runs before the cells
	 * are cleared and filled. The cells are reached with findViewById on the row rather than
	 * through setters on the layout.
	 */
	public View setRacer4(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid4, null);
		}
		
		CDLCommonGrid4Layout grid4;
		grid4 = (CDLCommonGrid4Layout)view;
		grid4.makeView();
		// A recycled grid4 row may still show the racer or team row it held before.
		clearCells(grid4);
		
		// Entries must be CDLRacer, and only the first four are read. A fifth racer in the list is
		// never shown.
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				final CDLRacer racer1 = (CDLRacer)data.datas.get(0);
				if( racer1.imageIcon != null ) {
					CDLImage image = racer1.imageIcon;
					CDLImageView imageicon = (CDLImageView)view.findViewById(R.id.cdlcommon_grid4_image1);
					imageicon.setImageWithUrlIconL(image.url);
					imageicon.setOnClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onRacer(racer1);
							}
						}
						
					});
				}
			}
			if( 1 < data.datas.size() ) {
				final CDLRacer racer2 = (CDLRacer)data.datas.get(1);
				if( racer2.imageIcon != null ) {
					CDLImage image = racer2.imageIcon;
					CDLImageView imageicon = (CDLImageView)view.findViewById(R.id.cdlcommon_grid4_image2);
					imageicon.setImageWithUrlIconL(image.url);
					imageicon.setOnClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onRacer(racer2);
							}
						}
						
					});
				}
			}
			if( 2 < data.datas.size() ) {
				final CDLRacer racer3 = (CDLRacer)data.datas.get(2);
				if( racer3.imageIcon != null ) {
					CDLImage image = racer3.imageIcon;
					CDLImageView imageicon = (CDLImageView)view.findViewById(R.id.cdlcommon_grid4_image3);
					imageicon.setImageWithUrlIconL(image.url);
					imageicon.setOnClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onRacer(racer3);
							}
						}
						
					});
				}
			}
			if( 3 < data.datas.size() ) {
				final CDLRacer racer4 = (CDLRacer)data.datas.get(3);
				if( racer4.imageIcon != null ) {
					CDLImage image = racer4.imageIcon;
					CDLImageView imageicon = (CDLImageView)view.findViewById(R.id.cdlcommon_grid4_image4);
					imageicon.setImageWithUrlIconL(image.url);
					imageicon.setOnClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onRacer(racer4);
							}
						}
						
					});
				}
			}
		}
		return view;
	}
	/**
	 * Parts carry a single image field rather than a list. A part whose image is null, or a
	 * missing entry, leaves its cell with a null image and no click listener.
	 */
	public View setPart3(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid3, null);
		}

		CDLCommonGrid3Layout grid3;
		grid3 = (CDLCommonGrid3Layout)view;
		
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		clearCells(grid3);
		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				// Entries must be CDLPart. The cell receives the part's own image object, not the
				// first element of a list as the machine, event and circuit rows use.
				final CDLPart part1 = (CDLPart)data.datas.get(0);
				if( part1.image != null ) {
					grid3.setImage1(part1.image);
					grid3.setImage1ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onPart(part1);
							}
						}
						
					});
				}
			} else {
				grid3.setImage1(null);
			}
			if( 1 < data.datas.size() ) {
				final CDLPart part2 = (CDLPart)data.datas.get(1);
				if( part2.image != null ) {
					grid3.setImage2(part2.image);
					grid3.setImage2ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onPart(part2);
							}
						}
						
					});
				}
			} else {
				grid3.setImage2(null);
			}
			if( 2 < data.datas.size() ) {
				final CDLPart part3 = (CDLPart)data.datas.get(2);
				if( part3.image != null ) {
					grid3.setImage3(part3.image);
					grid3.setImage3ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onPart(part3);
							}
						}
						
					});
				}
			} else {
				grid3.setImage3(null);
			}
		}
		grid3.makeView();
		return view;
	}
	/**
	 * Fills up to three cells, each with an event's first image and a tap that calls onEvent for
	 * that event. An event with an empty images list keeps its cleared cell. Each event's images
	 * list must be non-null because size() is called on it. Entries past the third are ignored.
	 */
	public View setEvent3(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid3, null);
		}

		CDLCommonGrid3Layout grid3;
		grid3 = (CDLCommonGrid3Layout)view;
		
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		clearCells(grid3);
		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				final CDLEvent event1 = (CDLEvent)data.datas.get(0);
				if( event1.images.size() > 0 ) {
					grid3.setImage1(event1.images.get(0));
					grid3.setImage1ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onEvent(event1);
							}
						}
						
					});
				}
			} else {
				grid3.setImage1(null);
			}
			if( 1 < data.datas.size() ) {
				final CDLEvent event2 = (CDLEvent)data.datas.get(1);
				if( event2.images.size() > 0 ) {
					grid3.setImage2(event2.images.get(0));
					grid3.setImage2ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onEvent(event2);
							}
						}
						
					});
				}
			} else {
				grid3.setImage2(null);
			}
			if( 2 < data.datas.size() ) {
				final CDLEvent event3 = (CDLEvent)data.datas.get(2);
				if( event3.images.size() > 0 ) {
					grid3.setImage3(event3.images.get(0));
					grid3.setImage3ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onEvent(event3);
							}
						}
						
					});
				}
			} else {
				grid3.setImage3(null);
			}
		}
		grid3.makeView();

		return view;
	}
	/**
	 * Unlike the other grid3 setters, this one does not call clearCells and fills cells through
	 * setItem instead of setImage. Each diary is wrapped in a new CDLItem with type 6 and the
	 * diary as object, then passed with its cell index 0, 1 or 2. A missing entry gets a null item
	 * and a null click listener for that cell, so a view recycled from another type 3 row loses
	 * its old tap target there. Example: two diaries fill cells 0 and 1 with onDiary listeners and
	 * clear cell 2.
	 */
	public View setDiary3(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid3, null);
		}

		CDLCommonGrid3Layout grid3;
		grid3 = (CDLCommonGrid3Layout)view;
		
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		if( data.datas == null ) {
			grid3.setItem(0, null, 0);
			grid3.setItem(1, null, 0);
			grid3.setItem(2, null, 0);
		} else {
			if( data.datas.size() > 0 ) {
				final CDLDiary diary1 = (CDLDiary)data.datas.get(0);
				final CDLItem item1 = new CDLItem();
				// The wrapper is created fresh on every bind and holds only the type tag and the
				// diary; the click listener is attached separately right after setItem.
				item1.type = 6;
				item1.object = diary1;
				grid3.setItem(0, item1,0);
				grid3.setImage1ClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						if( listener != null ) {
							listener.onDiary(diary1);
						}
					}
					
				});
			} else {
				grid3.setItem(0, null,0);
				grid3.setImage1ClickListener(null);
			}
			if( 1 < data.datas.size() ) {
				final CDLDiary diary2 = (CDLDiary)data.datas.get(1);
				final CDLItem item2 = new CDLItem();
				item2.type = 6;
				item2.object = diary2;
				grid3.setItem(1, item2,0);
				grid3.setImage2ClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						if( listener != null ) {
							listener.onDiary(diary2);
						}
					}
					
				});
			} else {
				grid3.setItem(1, null,1);
				grid3.setImage2ClickListener(null);
			}
			if( 2 < data.datas.size() ) {
				final CDLDiary diary3 = (CDLDiary)data.datas.get(2);
				final CDLItem item3 = new CDLItem();
				item3.type = 6;
				item3.object = diary3;
				grid3.setItem(2, item3,0);
				grid3.setImage3ClickListener(new OnClickListener(){
					
					@Override
					public void onClick(View v) {
						if( listener != null ) {
							listener.onDiary(diary3);
						}
					}
					
				});
			} else {
				grid3.setItem(2, null,2);
				grid3.setImage3ClickListener(null);
			}
		}
		grid3.makeView();
		
		return view;
	}
	/**
	 * Two-cell circuit row: each circuit's first image, with a tap that calls onCircuit. A circuit
	 * with no images keeps its cleared cell. Both circuit rows, 33 and 34, use this setter, each
	 * reading its own CDLCommonAdapterData, and entries past the second are ignored.
	 */
	public View setCircuit2(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid2, null);
		}

		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		CDLCommonGrid2Layout grid2;
		grid2 = (CDLCommonGrid2Layout)view;
		clearCells(grid2);
		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				final CDLCircuit circuit1 = (CDLCircuit)data.datas.get(0);
				if( circuit1.images.size() > 0 ) {
					grid2.setImage1(circuit1.images.get(0));
					grid2.setImage1ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onCircuit(circuit1);
							}
						}
						
					});
				}
				
			}
			if( 1 < data.datas.size() ) {
				final CDLCircuit circuit2 = (CDLCircuit)data.datas.get(1);
				if( circuit2.images.size() > 0 ) {
					grid2.setImage2(circuit2.images.get(0));
					grid2.setImage2ClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onCircuit(circuit2);
							}
						}
						
					});
				}
				
			}
		}
		grid2.makeView();

		return view;
	}
	/**
	 * Team counterpart of setRacer4, with the same order of makeView, clearCells and then filling.
	 * Up to four cells load each team's imageIcon at the L icon size, and a tap calls onTeam.
	 * Racer and team rows share view type 4, so clearing first keeps a racer's icon or onRacer
	 * listener from staying in a cell this team row leaves empty.
	 */
	public View setTeam4(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.common_grid4, null);
		}
		
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		CDLCommonGrid4Layout grid4;
		grid4 = (CDLCommonGrid4Layout)view;
		grid4.makeView();
		clearCells(grid4);
		
		if( data.datas != null ) {
			if( data.datas.size() > 0 ) {
				final CDLTeam team1 = (CDLTeam)data.datas.get(0);
				if( team1.imageIcon != null ) {
					CDLImage image = team1.imageIcon;
					CDLImageView imageicon = (CDLImageView)view.findViewById(R.id.cdlcommon_grid4_image1);
					imageicon.setImageWithUrlIconL(image.url);
					imageicon.setOnClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onTeam(team1);
							}
						}
						
					});
				}
			}
			if( 1 < data.datas.size() ) {
				final CDLTeam team2 = (CDLTeam)data.datas.get(1);
				if( team2.imageIcon != null ) {
					CDLImage image = team2.imageIcon;
					CDLImageView imageicon = (CDLImageView)view.findViewById(R.id.cdlcommon_grid4_image2);
					imageicon.setImageWithUrlIconL(image.url);
					imageicon.setOnClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onTeam(team2);
							}
						}
						
					});
				}
			}
			if( 2 < data.datas.size() ) {
				final CDLTeam team3 = (CDLTeam)data.datas.get(2);
				if( team3.imageIcon != null ) {
					CDLImage image = team3.imageIcon;
					CDLImageView imageicon = (CDLImageView)view.findViewById(R.id.cdlcommon_grid4_image3);
					imageicon.setImageWithUrlIconL(image.url);
					imageicon.setOnClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onTeam(team3);
							}
						}
						
					});
				}
			}
			if( 3 < data.datas.size() ) {
				final CDLTeam team4 = (CDLTeam)data.datas.get(3);
				if( team4.imageIcon != null ) {
					CDLImage image = team4.imageIcon;
					CDLImageView imageicon = (CDLImageView)view.findViewById(R.id.cdlcommon_grid4_image4);
					imageicon.setImageWithUrlIconL(image.url);
					imageicon.setOnClickListener(new OnClickListener(){
					
						@Override
						public void onClick(View v) {
							if( listener != null ) {
								listener.onTeam(team4);
							}
						}
						
					});
				}
			}
		}

		return view;
	}
	
	/**
	 * Footers carry no data here. The view is inflated or reused and makeView is called, and this
	 * method never reads the footer's list entry. Footer taps arrive through the list's own item
	 * click, which isEnabled allows for these positions.
	 */
	public View setFooterView(View view, int position) {
		if(view == null) {
			view = layoutInflater_.inflate(R.layout.common_more, null);
		}
		CDLCommonMoreLayout commonMoreLayout;
		commonMoreLayout = (CDLCommonMoreLayout)view;
		commonMoreLayout.makeView();
		return view;
	}
	/**
	 * The banner entry must be CDLCommonAdapterData whose object is a CDLBanner. makeView runs
	 * before setBanner hands the banner to the layout. Being the only type 6 position, a recycled
	 * banner view has only ever shown the banner.
	 */
	public View setBannerView(View view, int position) {
		if (view == null) {
			view = layoutInflater_.inflate(R.layout.top_banner, null);
		}
		CDLTopBannerLayout banerLayout = (CDLTopBannerLayout)view;
		banerLayout.makeView();
		
		CDLCommonAdapterData data = (CDLCommonAdapterData)getItem(position);
		
		// The cast throws if object holds another class. A null object passes the cast and reaches
		// setBanner as null.
		CDLBanner adapterData = (CDLBanner)data.object;
		
		banerLayout.setBanner(adapterData);
		return view;
	}

	/** Blanks both cells of a recycled grid2 row and takes their click listeners off. */
	private static void clearCells(CDLCommonGrid2Layout grid2) {
		// Images and listeners are reset separately because the fill steps set them separately. A
		// cell only gets a new listener when its entry has an image, so without this reset an
		// entry without an image would keep the previous row's tap target.
		grid2.setImage1(null);
		grid2.setImage2(null);
		grid2.setImage1ClickListener(null);
		grid2.setImage2ClickListener(null);
	}

	/** Blanks the three cells of a recycled grid3 row and takes their click listeners off. */
	private static void clearCells(CDLCommonGrid3Layout grid3) {
		grid3.setImage1(null);
		grid3.setImage2(null);
		grid3.setImage3(null);
		grid3.setImage1ClickListener(null);
		grid3.setImage2ClickListener(null);
		grid3.setImage3ClickListener(null);
	}

	/** Blanks the four cells of a recycled grid4 row and takes their click listeners off. */
	private static void clearCells(CDLCommonGrid4Layout grid4) {
		// The cells are located by the same four ids that setRacer4 and setTeam4 fill.
		// setImageResource(0) blanks each icon, and the null listener stops a tap from reaching
		// the racer or team the cell showed before.
		for (int id : new int[]{R.id.cdlcommon_grid4_image1, R.id.cdlcommon_grid4_image2, R.id.cdlcommon_grid4_image3, R.id.cdlcommon_grid4_image4}) {
			CDLImageView imageicon = (CDLImageView)grid4.findViewById(id);
			imageicon.setImageResource(0);
			imageicon.setOnClickListener(null);
		}
	}
}
