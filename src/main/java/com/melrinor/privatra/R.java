package com.melrinor.privatra;

public final class R {
  private R() {
  }

  public static final class layout {
    public static int privatra_layout = 2131558443;
    public static int privatra_header_layout = 2131558442;
    public static int privatra_footer_layout = 2131558441;
    private layout() {
    }
  }

  public static final class raw {
    public static int privatra_welcome_page = 2131820546;

    private raw() {
    }
  }

  public static final class id {
    public static int privatraContent = 2131361914;
    public static int privatraFooterContent = 2131361915;
    public static int privatraHeaderContent = 2131361916;
    public static int privatraWrapper = 2131361917;

    private id() {
    }
  }
}
