/*
 * Filters samples one at a time through two shared static IIR filters. initFilters runs once from
 * the static initializer and sets the coefficients. _dcFilter takes the input difference with
 * feedback on the last output, which removes DC, and _lpFilter sums the last four inputs. All
 * state lives in the FilterT, so every caller shares one history.
 */
package com.tellalio.android.instantheartrate.dsp;

public class HrpFilter {
	private static final int HRP_MAX_FILTER_WIDTH = 50;

	public static FilterT _dcFilter = new FilterT();
	public static FilterT _lpFilter = new FilterT();
	public static boolean	initialized = false;

	static {
		initFilters();
	}
	
	public static void initFilters() {
		if(initialized)
			return;
		
		_dcFilter.b[0] = 1;
		_dcFilter.b[1] = -1;
		_dcFilter.bSize = 2;
		_dcFilter.a[0] = 1;
		_dcFilter.a[1] = -0.929977907300027;
		_dcFilter.aSize = 2;
		_dcFilter.cnt = 0;
		
		_lpFilter.b[0] = 1;
		_lpFilter.b[1] = 1;
		_lpFilter.b[2] = 1;
		_lpFilter.b[3] = 1;
		_lpFilter.bSize = 4;
		_lpFilter.a[0] = 1;
		_lpFilter.aSize = 1;
		_lpFilter.cnt = 0;
		
		initialized = true;
		
	}
	
	// Direct-form IIR filter step using circular input/output histories
	public static double 
	hrp_filter(FilterT filt, double xn) {
		int i;
		int iTmp;
		double y = 0;
		
		int nowFilt = filt.cnt;
		
		filt.xHistory [ filt.cnt % filt.bSize ] = xn;
		
		// Adding bSize keeps the index non-negative: with cnt 5 and bSize 4, i=0 reads slot 1 (the
		// new sample) and i=1 reads slot 0.
		iTmp = filt.cnt + filt.bSize;
		for(i = 0; i < filt.bSize; i++) {
			y += filt.xHistory[ (iTmp - i) % filt.bSize  ] * filt.b[i];
		}
		
		// Feedback starts at i=1 and a[0] is never read, so a[0] is treated as 1.
		iTmp = filt.cnt + filt.aSize;
		for(i = 1; i < filt.aSize; i++) {
			y -= filt.yHistory[ (iTmp - i) % filt.aSize  ] * filt.a[i];
		}
		
		// The output is stored only after both sums, so feedback reads only earlier outputs.
		filt.yHistory[ (nowFilt % filt.aSize) ] = y;
		
		filt.cnt++;
		
		return y;
	}
	
	static class FilterT {
		double	b[] = new double[HRP_MAX_FILTER_WIDTH];
		double	a[] = new double[HRP_MAX_FILTER_WIDTH];
		int		bSize, aSize, cnt;
		double	xHistory[] = new double[HRP_MAX_FILTER_WIDTH],
				yHistory[] = new double[HRP_MAX_FILTER_WIDTH];
	}

}
