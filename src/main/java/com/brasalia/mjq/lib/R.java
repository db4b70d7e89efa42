package com.brasalia.mjq.lib;

public final class R
{
	public static final class layout
	{
		public static final int	lay_test	= 0x7f0300b6;
	}
	public static final class drawable
	{
		public static final int	ic_launcher	= 0x7f020210;
	}
	public static final class string
	{
		public static final int	app_name	= 0x7f09029e;
	}
	public static final class id
	{
		public static final int	btnCancelRecord	= 0x7f0d0306;
		public static final int	btnStopRecord	= 0x7f0d0305;
		public static final int	btnStartRecord	= 0x7f0d0304;
		public static final int	btnStartPlaying	= 0x7f0d0307;
	}
}
