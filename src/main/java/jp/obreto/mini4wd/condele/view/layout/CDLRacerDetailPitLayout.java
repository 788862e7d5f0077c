/*
 * Builds and fills the pit panel on a racer's detail screen, a grid of ten tiles. makeView
 * inflates each tile from the same item layout and adds it to its own FrameLayout slot, found by
 * id under this view. Each tile gets a fixed title, badge, icon and click handler. Clicks on any
 * tile go through onButton, which passes the listener a fixed type code. makeView must run once
 * before setRacerPit, which pushes a CDLRacerPit's counts into the tiles and picks each tile's
 * display type from its count and URL.
 */
package jp.obreto.mini4wd.condele.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.obreto.mini4wd.condele.R;
import jp.obreto.mini4wd.condele.model.layout.CDLLayoutUtils;
import jp.obreto.mini4wd.condele.model.racer.CDLRacerPit;

/**
 * Racerの詳細モード-RacerPit
 *
 */
public class CDLRacerDetailPitLayout extends RelativeLayout
{
    /**
     * Type codes passed to the listener, one per tile, with values 0 to 9. CDL_BUTTON_TYPE_MESSAGE
     * is the code sent by the tile held in m_itemTweet.
     */
    public static final int CDL_BUTTON_TYPE_MACHINE = 0;
    public static final int CDL_BUTTON_TYPE_PART = 1;
    public static final int CDL_BUTTON_TYPE_COOL = 2;
    public static final int CDL_BUTTON_TYPE_TEAM = 3;
    public static final int CDL_BUTTON_TYPE_FOLLOW = 4;
    public static final int CDL_BUTTON_TYPE_FOLLOWER = 5;
    public static final int CDL_BUTTON_TYPE_CIRCUIT = 6;
    public static final int CDL_BUTTON_TYPE_MESSAGE = 7;
    public static final int CDL_BUTTON_TYPE_EVENT = 8;
    public static final int CDL_BUTTON_TYPE_DIARY = 9;

    /**
     * The callback receives this whole layout as the view, not the tapped tile, so callers must
     * tell tiles apart by the type code.
     */
    public interface CDLRacerDetailPitLayoutListener {
        public void racerDetailPit_onButton(View view, int type);
    }

    /**
     * One-shot guard for makeView. Without it, a second call would inflate and add a second set of
     * tiles to every slot.
     */
    protected boolean m_bFirst = true;
    /**
     * Each tile field stays null until makeView runs, and setRacerPit dereferences all of them
     * without null checks.
     */
    protected CDLRacerDetailPitItemLayout m_itemMachine = null;
    protected CDLRacerDetailPitItemLayout m_itemPart = null;
    protected CDLRacerDetailPitItemLayout m_itemCool = null;
    protected CDLRacerDetailPitItemLayout m_itemTeam = null;
    protected CDLRacerDetailPitItemLayout m_itemFollow = null;
    protected CDLRacerDetailPitItemLayout m_itemFollower = null;
    protected CDLRacerDetailPitItemLayout m_itemCircuit = null;
    protected CDLRacerDetailPitItemLayout m_itemTweet = null;
    protected CDLRacerDetailPitItemLayout m_itemEvent = null;
    protected CDLRacerDetailPitItemLayout m_itemDiary = null;
    /**
     * While this is null, onButton drops clicks silently.
     */
    protected CDLRacerDetailPitLayoutListener m_listener = null;

    public CDLRacerDetailPitLayout(Context context) {
        super(context);
    }

    public CDLRacerDetailPitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDLRacerDetailPitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This can be called before or after makeView, because the click handlers read m_listener only
     * when a click happens, through onButton.
     */
    public void setListener(CDLRacerDetailPitLayoutListener pListener) {
        m_listener = pListener;
    }

    /**
     * Precondition: the children with the racer_detail_pit_* ids must already exist under this
     * view. Every findViewById result is used without a null check, so a missing id throws a
     * NullPointerException.
     */
    public void makeView() {
        if (m_bFirst) {
            m_bFirst = false;

            // One inflater is reused for all ten tiles.
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LayoutParams layoutParams;

            {
                FrameLayout frameLayout;
                frameLayout = (FrameLayout) findViewById(R.id.racer_detail_pit_base);
                // LayoutParams here means RelativeLayout.LayoutParams, so the cast works only if
                // the base frame sits directly in a RelativeLayout.
                layoutParams = (LayoutParams) frameLayout.getLayoutParams();
                // The frame's current width and height are passed back in, so the helper starts
                // from the size declared in the layout.
                CDLLayoutUtils.resetRLLayoutParams(layoutParams, layoutParams.width,
                        layoutParams.height);

                ImageView imageView;
                imageView = (ImageView) findViewById(R.id.racer_detail_pit_back);
                // For image views, the helper gets the view itself rather than explicit sizes.
                CDLLayoutUtils.resetRLLayoutParams(imageView);

                imageView = (ImageView) findViewById(R.id.racer_detail_pit_title);
                CDLLayoutUtils.resetRLLayoutParams(imageView);
            }

            {
                // machine
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_machine);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                // The tile is inflated with a null root, so it has no parent until the addView
                // below. Its own makeView runs before any setter, the same order kept for all ten
                // tiles.
                m_itemMachine = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemMachine.makeView();

                m_itemMachine.setTitle("MACHINE");
                m_itemMachine.setBadge(R.drawable.common_ic_machine5);
                m_itemMachine.setIcon(R.drawable.common_ic_machine);
                // The anonymous listener turns the tile click into a fixed type code. The tile
                // view itself is not forwarded.
                m_itemMachine.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_MACHINE);
                    }
                });
                // The tile is added last, after it is fully configured, and the slot FrameLayout
                // becomes its parent.
                frameLayout.addView(m_itemMachine);
            }

            {
                // part
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_part);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                // The parts tile follows the same pattern, but setRacerPit later reads
                // countRacerPart and urlRacerPart for it.
                m_itemPart = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemPart.makeView();

                m_itemPart.setTitle("PARTS");
                m_itemPart.setBadge(R.drawable.common_ic_parts5);
                m_itemPart.setIcon(R.drawable.common_ic_parts);
                m_itemPart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_PART);
                    }
                });
                frameLayout.addView(m_itemPart);
            }

            {
                // cool
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_cool);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                m_itemCool = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemCool.makeView();

                m_itemCool.setTitle("COOL");
                m_itemCool.setBadge(R.drawable.common_ic_cool5);
                m_itemCool.setIcon(R.drawable.common_ic_cool);
                m_itemCool.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_COOL);
                    }
                });
                frameLayout.addView(m_itemCool);
            }

            {
                // team
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_team);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                // The team, follow and follower tiles are built like the others. In setRacerPit,
                // though, they switch to CDL_TYPE_ICON with setDetailIcon instead of
                // CDL_TYPE_DETAIL.
                m_itemTeam = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemTeam.makeView();

                m_itemTeam.setTitle("TEAM");
                m_itemTeam.setBadge(R.drawable.common_ic_team5);
                m_itemTeam.setIcon(R.drawable.common_ic_team);
                m_itemTeam.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_TEAM);
                    }
                });
                frameLayout.addView(m_itemTeam);
            }

            {
                // follow
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_follow);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                m_itemFollow = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemFollow.makeView();

                m_itemFollow.setTitle("FOLLOW");
                m_itemFollow.setBadge(R.drawable.common_ic_follow5);
                m_itemFollow.setIcon(R.drawable.common_ic_follow);
                m_itemFollow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_FOLLOW);
                    }
                });
                frameLayout.addView(m_itemFollow);
            }

            {
                // follower
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_follower);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                m_itemFollower = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemFollower.makeView();

                m_itemFollower.setTitle("FOLLOWER");
                m_itemFollower.setBadge(R.drawable.common_ic_follower5);
                m_itemFollower.setIcon(R.drawable.common_ic_follower);
                m_itemFollower.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_FOLLOWER);
                    }
                });
                frameLayout.addView(m_itemFollower);
            }

            {
                // circuit
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_circuit);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                m_itemCircuit = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemCircuit.makeView();

                m_itemCircuit.setTitle("CIRCUIT");
                m_itemCircuit.setBadge(R.drawable.common_ic_circuit5);
                m_itemCircuit.setIcon(R.drawable.common_ic_circuit);
                m_itemCircuit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_CIRCUIT);
                    }
                });
                frameLayout.addView(m_itemCircuit);
            }

            {
                // tweet
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_tweet);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                // The field named tweet holds the tile titled MESSAGE. Its count comes from
                // racerPit.countStatus.
                m_itemTweet = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemTweet.makeView();

                m_itemTweet.setTitle("MESSAGE");
                m_itemTweet.setBadge(R.drawable.common_ic_tweet5);
                m_itemTweet.setIcon(R.drawable.common_ic_tweet);
                // Type is set to NONE at build time. setRacerPit never assigns this tile another
                // type, so it keeps NONE in both branches.
                m_itemTweet.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                m_itemTweet.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_MESSAGE);
                    }
                });
                frameLayout.addView(m_itemTweet);
            }

            {
                // event
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_event);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                m_itemEvent = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemEvent.makeView();

                m_itemEvent.setTitle("EVENT");
                m_itemEvent.setBadge(R.drawable.common_ic_event5);
                m_itemEvent.setIcon(R.drawable.common_ic_event);
                // Event and diary also start as NONE here, but setRacerPit may later switch them
                // to DETAIL.
                m_itemEvent.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                m_itemEvent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_EVENT);
                    }
                });
                frameLayout.addView(m_itemEvent);
            }

            {
                // diary
                FrameLayout frameLayout = (FrameLayout)findViewById(R.id.racer_detail_pit_diary);
                LayoutParams layoutParamFrame;
                layoutParamFrame = (LayoutParams) frameLayout.getLayoutParams();
                CDLLayoutUtils.resetRLLayoutParams(layoutParamFrame, layoutParamFrame.width, layoutParamFrame.height);

                m_itemDiary = (CDLRacerDetailPitItemLayout) inflater.inflate(R.layout.racer_detail_pit_item, null);
                m_itemDiary.makeView();

                m_itemDiary.setTitle("DIARY");
                m_itemDiary.setBadge(R.drawable.common_ic_diary5);
                m_itemDiary.setIcon(R.drawable.common_ic_diary);
                m_itemDiary.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                m_itemDiary.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onButton(CDL_BUTTON_TYPE_DIARY);
                    }
                });
                frameLayout.addView(m_itemDiary);
            }
            {
                ImageView imageView;
                // The two comming_soon images only get their layout params reset. They get no
                // listener and no data.
                imageView = (ImageView) findViewById(R.id.racer_detail_pit_comming_soon_1);
                CDLLayoutUtils.resetRLLayoutParams(imageView);

                imageView = (ImageView) findViewById(R.id.racer_detail_pit_comming_soon_2);
                CDLLayoutUtils.resetRLLayoutParams(imageView);
            }
        }
    }

    /**
     * Single dispatch point for all ten tile clicks. This layout is passed as the source view.
     */
    protected void onButton(int type) {
        if (m_listener != null) {
            m_listener.racerDetailPit_onButton(this, type);
        }
    }

    /**
     * Must be called after makeView, or the tile fields are still null and the first setter
     * throws.
     */
    public void setRacerPit(CDLRacerPit racerPit) {
        // A null pit puts every tile, including the message tile, into the empty state: type NONE
        // and count 0.
        if (racerPit == null) {
            m_itemMachine.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemMachine.setNum(0);

            m_itemPart.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemPart.setNum(0);

            m_itemCool.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemCool.setNum(0);

            m_itemTeam.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemTeam.setNum(0);

            m_itemFollow.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemFollow.setNum(0);

            m_itemFollower.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemFollower.setNum(0);

            m_itemCircuit.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemCircuit.setNum(0);

            m_itemTweet.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemTweet.setNum(0);

            m_itemEvent.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemEvent.setNum(0);

            m_itemDiary.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
            m_itemDiary.setNum(0);
        } else {
            {
                // Counts are set on every tile whether or not a URL exists. Values go to setNum
                // unchanged, with no clamping here.
                m_itemMachine.setNum(racerPit.countMachine);
                m_itemPart.setNum(racerPit.countRacerPart);
                m_itemCool.setNum(racerPit.countCool);
                m_itemTeam.setNum(racerPit.countTeam);
                m_itemFollow.setNum(racerPit.countFollow);
                m_itemFollower.setNum(racerPit.countFollower);
                m_itemCircuit.setNum(racerPit.countCircuit);
                m_itemTweet.setNum(racerPit.countStatus);
                m_itemEvent.setNum(racerPit.countEvent);
                m_itemDiary.setNum(racerPit.countDiary);
            }
            {
                // Both conditions are needed for DETAIL. Example: countMachine 4 with urlMachine
                // set gives DETAIL, and setDetail receives the URL. Count 4 with a null URL, or
                // count 0 with a URL, gives NONE, and setDetail is not called in that case.
                if (racerPit.countMachine > 0 && racerPit.urlMachine != null) {
                    m_itemMachine.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_DETAIL);
                    m_itemMachine.setDetail(racerPit.urlMachine);
                } else {
                    m_itemMachine.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }

                if (racerPit.countRacerPart > 0 && racerPit.urlRacerPart != null) {
                    m_itemPart.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_DETAIL);
                    m_itemPart.setDetail(racerPit.urlRacerPart);
                } else {
                    m_itemPart.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }

                if (racerPit.countCool > 0 && racerPit.urlCool != null) {
                    m_itemCool.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_DETAIL);
                    m_itemCool.setDetail(racerPit.urlCool);
                } else {
                    m_itemCool.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }

                // Team, follow and follower use the same test but show an icon: CDL_TYPE_ICON plus
                // setDetailIcon on the URL.
                if (racerPit.countTeam > 0 && racerPit.urlTeam != null) {
                    m_itemTeam.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_ICON);
                    m_itemTeam.setDetailIcon(racerPit.urlTeam);
                } else {
                    m_itemTeam.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }

                if (racerPit.countFollow > 0 && racerPit.urlFollow != null) {
                    m_itemFollow.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_ICON);
                    m_itemFollow.setDetailIcon(racerPit.urlFollow);
                } else {
                    m_itemFollow.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }

                if (racerPit.countFollower > 0 && racerPit.urlFollower != null) {
                    m_itemFollower.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_ICON);
                    m_itemFollower.setDetailIcon(racerPit.urlFollower);
                } else {
                    m_itemFollower.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }

                if (racerPit.countCircuit > 0 && racerPit.urlCircuit != null) {
                    m_itemCircuit.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_DETAIL);
                    m_itemCircuit.setDetail(racerPit.urlCircuit);
                } else {
                    m_itemCircuit.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }

                // The message tile has no branch between circuit and event, so its type stays as
                // it was before this call.
                if (racerPit.countEvent > 0 && racerPit.urlEvent != null) {
                    m_itemEvent.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_DETAIL);
                    m_itemEvent.setDetail(racerPit.urlEvent);
                } else {
                    m_itemEvent.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }

                if (racerPit.countDiary > 0 && racerPit.urlDiary != null) {
                    m_itemDiary.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_DETAIL);
                    m_itemDiary.setDetail(racerPit.urlDiary);
                } else {
                    m_itemDiary.setType(CDLRacerDetailPitItemLayout.CDL_TYPE_NONE);
                }
            }
        }
    }
}
