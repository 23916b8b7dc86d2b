/*
 * Shows four full-screen boot images in a ViewPager, moves through them on a two-second timer, and
 * then tells the host activity through StartAdListener that the sequence is over. A Handler on the
 * main looper carries two message codes: 32 advances one page and 16 ends the sequence. Each page
 * selection, whether from the timer or a swipe, cancels the pending 32 and schedules a new one, so
 * each page gets two seconds from when it was selected. On the last page, the 32 schedules a 16
 * two seconds later; that page also shows a start button and accepts a tap to finish early. onStop
 * cancels both codes.
 */
package com.solmetec.mkz;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.douluo.mkz.R;
import com.solmetec.library.base.fragment.BaseFragment;

/**
 * Shows the welcome pages and advances them automatically.
 */
public class WelcomeFragment extends BaseFragment implements Handler.Callback {

    /**
     * Built on the main looper with this fragment as its Callback, so advancePage and
     * finishWelcome run on the UI thread through handleMessage.
     */
    private Handler handler;
    /**
     * The host activity when it implements StartAdListener, otherwise null; it is cleared on
     * detach, so a late 16 message finds null and does nothing.
     */
    private StartAdListener listener;
    private ViewPager pager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StartAdListener) {
            listener = (StartAdListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = getContext();
        pager = new ViewPager(context);
        // The pager is built in code rather than inflated, and it must get an id because
        // FragmentPagerAdapter tags and looks up its page fragments by the pager's id.
        pager.setId(R.id.pager);
        return pager;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPager();
    }

    private void setupPager() {
        int[] images = new int[]{R.drawable.mkz_pic_boot_img1,
                R.drawable.mkz_pic_boot_img2,
                R.drawable.mkz_pic_boot_img3,
                R.drawable.mkz_pic_boot_img4};
        // The child fragment manager keeps the page fragments nested in this fragment and tied to
        // its lifecycle.
        WelcomePagerAdapter welcomePagerAdapter =
                new WelcomePagerAdapter(getChildFragmentManager(), images);
        pager.setAdapter(welcomePagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any selection, including one made by advancePage itself, restarts the two-second
                // countdown, so a timer started for the earlier page cannot cut a swiped-to page
                // short.
                handler.removeMessages(32);
                handler.sendEmptyMessageDelayed(32, 2000);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the first countdown, which is needed because the initial page is not reported
        // through onPageSelected.
        handler.sendEmptyMessageDelayed(32, 2000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 32:
                // Move on to the next page.
                advancePage();
                break;
            case 16:
                // All pages have been shown.
                finishWelcome();
                break;
            default:
                break;
        }
        // Returning false has no further effect here, because this Handler's own handleMessage
        // does nothing.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeMessages(32);
        handler.removeMessages(16);
    }

    private void finishWelcome() {
        if (listener != null) {
            listener.onAdFinished();
        }
    }

    private void advancePage() {
        int i = pager.getCurrentItem();
        int count = pager.getAdapter().getCount();
        // With four images, index 2 moves to 3. At index 3, 3 + 1 is not below 4, so 16 is
        // scheduled: the last page stays up about four seconds in all, two until this 32 and two
        // more until the 16.
        if (i + 1 < count) {
            pager.setCurrentItem(i + 1, true);
        } else {
            handler.sendEmptyMessageDelayed(16, 2000);
        }
    }

    /**
     * Creates one WelcomePageFragment per drawable id and flags only the final index as last;
     * getCount is the array length that advancePage compares against.
     */
    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        int[] images;

        public WelcomePagerAdapter(FragmentManager fm, int[] images) {
            super(fm);
            this.images = images;
        }

        @Override
        public Fragment getItem(int position) {
            WelcomePageFragment fragment = WelcomePageFragment.newInstance(images[position], position, position == images.length - 1);
            return fragment;
        }

        @Override
        public int getCount() {
            return images.length;
        }
    }

    /**
     * One page. Its image, index and last flag travel in the arguments Bundle, so they are
     * restored when the framework recreates the fragment.
     */
    public static class WelcomePageFragment extends Fragment {

        public static WelcomePageFragment newInstance(@DrawableRes int imageId, int position, boolean isLast) {
            WelcomePageFragment fragment = new WelcomePageFragment();
            Bundle args = new Bundle();
            args.putInt("pager_data", imageId);
            args.putInt("position", position);
            args.putBoolean("is_last", isLast);
            fragment.setArguments(args);
            return fragment;
        }

        @DrawableRes
        int imageRes;
        boolean isLast;
        int position;
        StartAdListener listener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Expects the arguments set by newInstance; a page created any other way has no
            // arguments to read.
            Bundle arguments = getArguments();
            imageRes = arguments.getInt("pager_data");
            position = arguments.getInt("position");
            isLast = arguments.getBoolean("is_last");
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Same host-activity lookup as the outer fragment, so a tap on the last page reaches
            // the same listener.
            if (context instanceof StartAdListener) {
                listener = (StartAdListener) context;
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.mkz_welecome_item, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.bg_img);
            layout.setBackgroundResource(imageRes);
            // The item layout holds one indicator child per page, and the child at this page's
            // index gets the white drawable; the layout needs at least as many children as there
            // are pages, or getChildAt returns null.
            ViewGroup indicatorlayout = (ViewGroup) view.findViewById(R.id.pager_indicator_layout);
            indicatorlayout.getChildAt(position).setBackgroundResource(R.drawable.mkz_pager_indicator_white);
            // Only the last page shows the start button, and a tap anywhere on that page ends the
            // sequence at once without waiting for message 16.
            if (isLast) {
                View startView = view.findViewById(R.id.start_btn);
                startView.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdFinished();
                        }
                    }
                });
            }
        }
    }
}
