package com.melvinia.common;

public final class R {
  private R() {}

  public static final class attr {
    public static int hs_common_avatarBackground = 0x7f040247;

    public static int hs_common_avatarElevation = 0x7f040248;

    public static int hs_common_borderColor = 0x7f040249;

    public static int hs_common_initialsMaxTextSize = 0x7f04024a;

    public static int hs_common_initialsMinTextSize = 0x7f04024b;

    public static int hs_common_initialsTextColor = 0x7f04024c;

    public static int hs_common_initialsTextSize = 0x7f04024d;

    public static int hs_common_strokeWidth = 0x7f04024e;

    private attr() {}
  }

  public static final class id {
    public static int avatarImage = 0x7f09007e;

    public static int avatarInitials = 0x7f09007f;

    private id() {}
  }

  public static final class layout {
    public static int hs_common_view_avatar = 0x7f0c006b;

    private layout() {}
  }

  public static final class style {
    public static int hs_common_Shape_Avatar = 0x7f13050b;

    private style() {}
  }

  public static final class styleable {
    public static int[] hs_common_AvatarView = { 0x7f040247, 0x7f040248, 0x7f040249, 0x7f04024a, 0x7f04024b, 0x7f04024c, 0x7f04024d, 0x7f04024e };

    public static int hs_common_AvatarView_hs_common_avatarBackground = 0;

    public static int hs_common_AvatarView_hs_common_avatarElevation = 1;

    public static int hs_common_AvatarView_hs_common_borderColor = 2;

    public static int hs_common_AvatarView_hs_common_initialsMaxTextSize = 3;

    public static int hs_common_AvatarView_hs_common_initialsMinTextSize = 4;

    public static int hs_common_AvatarView_hs_common_initialsTextColor = 5;

    public static int hs_common_AvatarView_hs_common_initialsTextSize = 6;

    public static int hs_common_AvatarView_hs_common_strokeWidth = 7;

    private styleable() {}
  }
}
