/*
 * Supplies a page count and an icon resource for each page index.
 */
package cn.zalterix.kachang.common.view;

public interface IconPagerAdapter {

	int getIconResId(int index);
	
	int getCount();
	
}
