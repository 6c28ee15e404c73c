package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int fastScrollEnabled = 0x7F040133;

    public static final int fastScrollHorizontalThumbDrawable = 0x7F040134;

    public static final int fastScrollHorizontalTrackDrawable = 0x7F040135;

    public static final int fastScrollVerticalThumbDrawable = 0x7F040136;

    public static final int fastScrollVerticalTrackDrawable = 0x7F040137;

    public static final int layoutManager = 0x7F040190;

    public static final int recyclerViewStyle = 0x7F04022C;

    public static final int reverseLayout = 0x7F040231;

    public static final int spanCount = 0x7F04026D;

    public static final int stackFromEnd = 0x7F040274;

    private attr() {}
  }

  public static final class dimen {
    public static final int fastscroll_default_thickness = 0x7F0700B3;

    public static final int fastscroll_margin = 0x7F0700B4;

    public static final int fastscroll_minimum_range = 0x7F0700B5;

    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7F0700BE;

    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7F0700BF;

    public static final int item_touch_helper_swipe_escape_velocity = 0x7F0700C0;

    private dimen() {}
  }

  public static final class id {
    public static final int item_touch_helper_previous_elevation = 0x7F0A00F8;

    private id() {}
  }

  public static final class styleable {
    public static final int RecyclerView_android_clipToPadding = 0x00000001;

    public static final int RecyclerView_android_descendantFocusability = 0x00000002;

    public static final int RecyclerView_android_orientation = 0x00000000;

    public static final int RecyclerView_fastScrollEnabled = 0x00000003;

    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;

    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;

    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;

    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;

    public static final int RecyclerView_layoutManager = 0x00000008;

    public static final int RecyclerView_reverseLayout = 0x00000009;

    public static final int RecyclerView_spanCount = 0x0000000A;

    public static final int RecyclerView_stackFromEnd = 0x0000000B;

    public static final int[] RecyclerView = {
      0x010100C4, 0x010100EB, 0x010100F1, 0x7F040133,
      0x7F040134, 0x7F040135, 0x7F040136, 0x7F040137,
      0x7F040190, 0x7F040231, 0x7F04026D, 0x7F040274
    };

    private styleable() {}
  }
}
