package com.elvavia.immanager;

public final class R {

	private R() {
	}

	public static final class string {
		public static final int cluceneSearchTitle = 0x7f100072;
		public static final int app_name = 0x7f100053;
		public static final int cluceneSearchFailed = 0x7f100070;
		public static final int cluceneSearchZeroResult = 0x7f100073;
		public static final int cluceneSearchNotReady = 0x7f100071;

		private string() {
		}
	}

	public static final class integer {
		public static final int immdatabaseversion = 0x7f0a000a;

		private integer() {
		}
	}

	public static final class drawable {
		public static final int clucenesearch_cadre_shape = 0x7f08007b;

		private drawable() {
		}
	}

	public static final class dimen {

		public static final int cluceneSearchFormMargin = 0x7f07005b;
		public static final int cluceneSearchListPadding = 0x7f070060;
		public static final int cluceneSearchLayoutWidth = 0x7f07005f;
		public static final int cluceneSearchLayoutHeight = 0x7f07005d;
		public static final int cluceneSearchLayoutTitlePadding = 0x7f07005e;
		public static final int cluceneSearchLayoutBottomPadding = 0x7f07005c;
		public static final int cluceneSearchDividerHeight = 0x7f07005a;
		public static final int cluceneSearchCloseButtonHeight = 0x7f070059;
		public static final int cluceneSearchResultPadding = 0x7f070061;
		public static final int cluceneSearchBackgroundStrokeWidth = 0x7f070058;

		private dimen() {
		}
	}

	public static final class color {
		public static final int cluceneSearchLayoutBackground = 0x7f060031;

		private color() {
		}
	}

	public static final class bool {
		public static final int immbonusenabled = 0x7f050004;

		private bool() {
		}
	}

	public static final class array {
		public static final int libs_mane = 0x7f030000;
		public static final int libsjson_mane = 0x7f030001;

		private array() {
		}
	}
}
