package cn.zalterix.kachang.common.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages loop: after the last page comes the first again, before the first the
 * last. The adapter is wrapped with one extra page at each end (the last page in front, the first
 * page behind); when the pager comes to rest on such a copy it moves, without animation, to the
 * real page. getAdapter, getCurrentItem, setCurrentItem and the listener set with
 * setOnPageChangeListener all use the positions of the real adapter, so setCurrentItem(last + 1,
 * true) scrolls forward onto the first page. An adapter with a single page does not loop.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter realAdapter;
    private LoopAdapter loopAdapter;
    private OnPageChangeListener outerListener;
    /** Last real position reported, so that the jump off a copy is not reported twice. */
    private int lastRealPosition = -1;

    public LoopViewPager(Context context) {
        super(context);
        super.addOnPageChangeListener(innerListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(innerListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        lastRealPosition = -1;
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            super.setCurrentItem(loopAdapter.toInner(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter == null ? super.getCurrentItem() : loopAdapter.toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * An animated move may go one step past either end (-1 or the page count) and lands on the
     * copy there, so the loop goes on in the same direction. Other positions are taken modulo
     * the page count.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (loopAdapter == null) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int count = realAdapter.getCount();
        int inner;
        if (smoothScroll && loopAdapter.loops() && item >= -1 && item <= count) {
            inner = item + 1;
        } else {
            inner = loopAdapter.toInner(loopAdapter.toReal(loopAdapter.toInner(item)));
        }
        super.setCurrentItem(inner, smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        outerListener = listener;
    }

    private final OnPageChangeListener innerListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (outerListener != null && loopAdapter != null) {
                outerListener.onPageScrolled(loopAdapter.toReal(position), positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (loopAdapter == null) {
                return;
            }
            int real = loopAdapter.toReal(position);
            if (real != lastRealPosition) {
                lastRealPosition = real;
                if (outerListener != null) {
                    outerListener.onPageSelected(real);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE && loopAdapter != null) {
                int inner = LoopViewPager.super.getCurrentItem();
                int realPage = loopAdapter.toInner(loopAdapter.toReal(inner));
                if (realPage != inner) {
                    LoopViewPager.super.setCurrentItem(realPage, false);
                }
            }
            if (outerListener != null) {
                outerListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * The real adapter plus the two copies. A real page may be asked for at two positions at once
     * (with two pages, the copies sit next to the real ones), so each real page is instantiated
     * once and destroyed when no position uses it any more.
     */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;
        private final SparseArray<Object> objects = new SparseArray<>();
        private final SparseIntArray uses = new SparseIntArray();

        LoopAdapter(PagerAdapter real) {
            this.real = real;
        }

        boolean loops() {
            return real.getCount() > 1;
        }

        int toReal(int inner) {
            int count = real.getCount();
            if (!loops()) {
                return inner;
            }
            return ((inner - 1) % count + count) % count;
        }

        int toInner(int realPosition) {
            if (!loops()) {
                return realPosition;
            }
            return realPosition + 1;
        }

        @Override
        public int getCount() {
            return loops() ? real.getCount() + 2 : real.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = toReal(position);
            int count = uses.get(realPosition);
            if (count == 0) {
                objects.put(realPosition, real.instantiateItem(container, realPosition));
            }
            uses.put(realPosition, count + 1);
            return objects.get(realPosition);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int realPosition = toReal(position);
            int count = uses.get(realPosition) - 1;
            if (count > 0) {
                uses.put(realPosition, count);
                // The page stays for its other position; lay it out there.
                container.requestLayout();
                return;
            }
            uses.delete(realPosition);
            objects.remove(realPosition);
            real.destroyItem(container, realPosition, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }
    }
}
