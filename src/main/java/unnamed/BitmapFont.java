/*
 * Builds bitmap fonts from PNG glyph sheets and looks up the glyph for a character. Each of the
 * three static factories loads its own sheet and fills a 256-slot Glyph table for char codes 32
 * through 126. It then hands the font name and a line height to the private constructor. The
 * constructor derives two extra sheets from the main one through the app's
 * replaceTransparentPixels. When that returns null, it falls back to loading name_w.png or
 * name_g.png. getGlyph indexes the table directly by char code, so every table must have 256
 * slots.
 */
package unnamed;

public final class BitmapFont {
  /**
   * Set to 14, 11 or 18 by the three factories; nothing in this class reads it.
   */
  public int lineHeight;
  /**
   * Null when the factory's loadImage threw, and in that case both derived sheets are null as
   * well.
   */
  public AppImage sheet;
  /**
   * Derived with variant -1, or loaded from name_w.png when the app returns no image for that
   * variant.
   */
  public AppImage wideSheet;
  /**
   * Derived with variant -7960954, or loaded from name_g.png as the fallback.
   */
  public AppImage greySheet;
  private Glyph fallbackGlyph;
  /**
   * Indexed by char code; every factory builds it with 256 entries, and each slot a factory leaves
   * unassigned is null.
   */
  private Glyph[] glyphs;

  private BitmapFont(String name, AppImage sheet, Glyph[] glyphs, int lineHeight) {
    this.sheet = sheet;
    // Both variants are computed from the sheet parameter, so a null sheet makes both null before
    // any file is tried.
    this.wideSheet = loadVariant(name, sheet, -1);
    this.greySheet = loadVariant(name, sheet, -7960954);
    this.glyphs = glyphs;
    this.lineHeight = lineHeight;
  }

  /**
   * Returns the app's recoloured copy of sheet for the given variant. Only the two variant values
   * used by the constructor have a file fallback; any other value with a null result returns null.
   */
  private AppImage loadVariant(String name, AppImage sheet, int variant) {
    if (sheet == null) return null;

    // Only a null result from the app moves on to the file fallbacks below; a non-null result is
    // returned as is and no file is read.
    AppImage variantSheet = AppState.getApp().replaceTransparentPixels(sheet, variant);
    // For the font named hero this tries hero_w.png.
    if (variantSheet == null && variant == -1) return loadSheet(name, "w");

    // In grey-map case, try grey map
    if (variantSheet == null && variant == -7960954) return loadSheet(name, "g");

    return variantSheet;
  }

  /**
   * Builds name_suffix.png, so fantastic18 and g give fantastic18_g.png. Any exception from
   * loadImage becomes null, so a missing file yields a null sheet rather than an error.
   */
  private static AppImage loadSheet(String name, String suffix) {
    String fileName = new StringBuffer().append(name).append('_').append(suffix).append(".png").toString();
    try {
      return AppState.getApp().loadImage(fileName);
    } catch (Exception ex) {
      return null;
    }
  }

  public static BitmapFont createHeroFont() {

    // 0x100 slots cover every char code from 0 to 255, which getGlyph relies on when it indexes by
    // char; slots not assigned below stay null.
    Glyph[] glyphs = new Glyph[0x100];

    AppImage sheet = null;

    // A failed load leaves sheet null; the font is still built and its glyph table still filled.
    try {
      sheet = AppState.getApp().loadImage("hero.png");
    } catch (Exception ex) {
      sheet = null;
    }

    // Within each run the third argument equals the previous entry's third plus its second: A is
    // (7, 0), B starts at 0 + 7 = 7, and C at 7 + 6 = 13.
    glyphs[65] = new Glyph("A", 7, 0);
    glyphs[66] = new Glyph("B", 6, 7);
    glyphs[67] = new Glyph("C", 7, 13);
    glyphs[68] = new Glyph("D", 7, 20);
    glyphs[69] = new Glyph("E", 6, 27);
    glyphs[70] = new Glyph("F", 6, 33);
    glyphs[71] = new Glyph("G", 7, 39);
    glyphs[72] = new Glyph("H", 7, 46);
    glyphs[73] = new Glyph("I", 3, 53);
    glyphs[74] = new Glyph("J", 5, 56);
    glyphs[75] = new Glyph("K", 6, 61);
    glyphs[76] = new Glyph("L", 6, 67);
    glyphs[77] = new Glyph("M", 9, 73);
    glyphs[78] = new Glyph("N", 7, 82);
    glyphs[79] = new Glyph("O", 8, 89);
    glyphs[80] = new Glyph("P", 6, 97);
    glyphs[81] = new Glyph("Q", 8, 103);
    glyphs[82] = new Glyph("R", 7, 111);
    glyphs[83] = new Glyph("S", 7, 118);
    glyphs[84] = new Glyph("T", 7, 125);
    glyphs[85] = new Glyph("U", 7, 132);
    glyphs[86] = new Glyph("V", 7, 139);
    glyphs[87] = new Glyph("W", 11, 146);
    glyphs[88] = new Glyph("X", 7, 157);
    glyphs[89] = new Glyph("Y", 7, 164);
    glyphs[90] = new Glyph("Z", 7, 171);
    glyphs[97] = new Glyph("a", 6, 178);
    glyphs[98] = new Glyph("b", 6, 184);
    glyphs[99] = new Glyph("c", 6, 190);
    glyphs[100] = new Glyph("d", 6, 196);
    glyphs[101] = new Glyph("e", 6, 202);
    glyphs[102] = new Glyph("f", 5, 208);
    glyphs[103] = new Glyph("g", 6, 213);
    glyphs[104] = new Glyph("h", 6, 219);
    glyphs[105] = new Glyph("i", 1, 225);
    glyphs[106] = new Glyph("j", 3, 226);
    glyphs[107] = new Glyph("k", 5, 229);
    glyphs[108] = new Glyph("l", 1, 234);
    glyphs[109] = new Glyph("m", 9, 235);
    glyphs[110] = new Glyph("n", 6, 244);
    glyphs[111] = new Glyph("o", 6, 250);
    glyphs[112] = new Glyph("p", 6, 256);
    glyphs[113] = new Glyph("q", 6, 262);
    glyphs[114] = new Glyph("r", 4, 268);
    glyphs[115] = new Glyph("s", 5, 272);
    glyphs[116] = new Glyph("t", 4, 277);
    glyphs[117] = new Glyph("u", 6, 281);
    glyphs[118] = new Glyph("v", 6, 287);
    glyphs[119] = new Glyph("w", 9, 293);
    glyphs[120] = new Glyph("x", 5, 302);
    glyphs[121] = new Glyph("y", 6, 307);
    glyphs[122] = new Glyph("z", 5, 313);
    // Digits continue the same run after z: 313 + 5 gives 318 for 0.
    glyphs[48] = new Glyph("0", 6, 318);
    glyphs[49] = new Glyph("1", 5, 324);
    glyphs[50] = new Glyph("2", 6, 329);
    glyphs[51] = new Glyph("3", 6, 335);
    glyphs[52] = new Glyph("4", 7, 341);
    glyphs[53] = new Glyph("5", 6, 348);
    glyphs[54] = new Glyph("6", 6, 354);
    glyphs[55] = new Glyph("7", 6, 360);
    glyphs[56] = new Glyph("8", 6, 366);
    glyphs[57] = new Glyph("9", 6, 372);
    glyphs[36] = new Glyph("$", 7, 378);
    glyphs[42] = new Glyph("*", 5, 385);
    glyphs[44] = new Glyph(",", 2, 390);
    glyphs[46] = new Glyph(".", 1, 392);
    glyphs[39] = new Glyph("\'", 1, 427);
    glyphs[91] = new Glyph("[", 3, 394);
    glyphs[93] = new Glyph("]", 3, 397);
    glyphs[123] = new Glyph("{", 4, 400);
    glyphs[125] = new Glyph("}", 4, 404);
    glyphs[45] = new Glyph("-", 5, 408);
    glyphs[61] = new Glyph("=", 5, 413);
    glyphs[43] = new Glyph("+", 7, 418);
    glyphs[59] = new Glyph(";", 2, 425);
    glyphs[39] = new Glyph("\'", 1, 427);
    glyphs[34] = new Glyph("\"", 3, 428);
    glyphs[33] = new Glyph("!", 1, 431);
    glyphs[64] = new Glyph("@", 11, 432);
    glyphs[35] = new Glyph("#", 8, 443);
    glyphs[37] = new Glyph("%", 11, 451);
    glyphs[38] = new Glyph("&", 8, 462);
    glyphs[40] = new Glyph("(", 4, 470);
    glyphs[41] = new Glyph(")", 4, 474);
    glyphs[47] = new Glyph("/", 6, 478);
    glyphs[92] = new Glyph("\\", 6, 484);
    glyphs[124] = new Glyph("|", 1, 490);
    glyphs[58] = new Glyph(":", 1, 491);
    glyphs[94] = new Glyph("^", 9, 492);
    glyphs[60] = new Glyph("<", 7, 501);
    glyphs[62] = new Glyph(">", 7, 508);
    glyphs[63] = new Glyph("?", 5, 515);
    glyphs[96] = new Glyph("`", 2, 520);
    glyphs[95] = new Glyph("_", 6, 522);
    glyphs[126] = new Glyph("~", 7, 528);
    // With this entry every code from 32 to 126 has a glyph; codes outside that range stay null.
    glyphs[32] = new Glyph(" ", 5, 0);

    // The name hero is the base for the fallback files hero_w.png and hero_g.png.
    return new BitmapFont("hero", sheet, glyphs, 14);
  }

  public static BitmapFont createTenacityFont() {

    // Same 256-slot table as the hero font, with its own numbers and the same 95 codes.
    Glyph[] glyphs = new Glyph[0x100];

    AppImage sheet = null;

    try {
      // As with hero.png, a failed load is swallowed and the font is built with a null sheet.
      sheet = AppState.getApp().loadImage("tenacity.png");
    } catch (Exception ex) {
      sheet = null;
    }

    // The run starts again at 0 for this sheet: A is (6, 0), B starts at 6, and C at 12.
    glyphs[65] = new Glyph("A", 6, 0);
    glyphs[66] = new Glyph("B", 6, 6);
    glyphs[67] = new Glyph("C", 6, 12);
    glyphs[68] = new Glyph("D", 6, 18);
    glyphs[69] = new Glyph("E", 5, 24);
    glyphs[70] = new Glyph("F", 5, 29);
    glyphs[71] = new Glyph("G", 6, 34);
    glyphs[72] = new Glyph("H", 6, 40);
    glyphs[73] = new Glyph("I", 1, 46);
    glyphs[74] = new Glyph("J", 4, 47);
    glyphs[75] = new Glyph("K", 6, 51);
    glyphs[76] = new Glyph("L", 5, 57);
    glyphs[77] = new Glyph("M", 7, 62);
    glyphs[78] = new Glyph("N", 6, 69);
    glyphs[79] = new Glyph("O", 6, 75);
    glyphs[80] = new Glyph("P", 6, 81);
    glyphs[81] = new Glyph("Q", 7, 87);
    glyphs[82] = new Glyph("R", 6, 94);
    glyphs[83] = new Glyph("S", 6, 100);
    glyphs[84] = new Glyph("T", 7, 106);
    glyphs[85] = new Glyph("U", 6, 113);
    glyphs[86] = new Glyph("V", 7, 119);
    glyphs[87] = new Glyph("W", 9, 126);
    glyphs[88] = new Glyph("X", 7, 135);
    glyphs[89] = new Glyph("Y", 7, 142);
    glyphs[90] = new Glyph("Z", 6, 149);
    glyphs[97] = new Glyph("a", 5, 155);
    glyphs[98] = new Glyph("b", 5, 160);
    glyphs[99] = new Glyph("c", 4, 165);
    glyphs[100] = new Glyph("d", 5, 169);
    glyphs[101] = new Glyph("e", 5, 174);
    glyphs[102] = new Glyph("f", 4, 179);
    glyphs[103] = new Glyph("g", 5, 183);
    glyphs[104] = new Glyph("h", 5, 188);
    glyphs[105] = new Glyph("i", 1, 193);
    glyphs[106] = new Glyph("j", 3, 194);
    glyphs[107] = new Glyph("k", 5, 197);
    glyphs[108] = new Glyph("l", 1, 202);
    glyphs[109] = new Glyph("m", 9, 203);
    glyphs[110] = new Glyph("n", 5, 212);
    glyphs[111] = new Glyph("o", 5, 217);
    glyphs[112] = new Glyph("p", 5, 222);
    glyphs[113] = new Glyph("q", 5, 227);
    glyphs[114] = new Glyph("r", 4, 232);
    glyphs[115] = new Glyph("s", 4, 236);
    glyphs[116] = new Glyph("t", 4, 240);
    glyphs[117] = new Glyph("u", 5, 244);
    glyphs[118] = new Glyph("v", 5, 249);
    glyphs[119] = new Glyph("w", 9, 254);
    glyphs[120] = new Glyph("x", 5, 263);
    glyphs[121] = new Glyph("y", 5, 268);
    glyphs[122] = new Glyph("z", 4, 273);
    // Digits follow z here too: 273 + 4 gives 277.
    glyphs[48] = new Glyph("0", 5, 277);
    glyphs[49] = new Glyph("1", 2, 282);
    glyphs[50] = new Glyph("2", 5, 284);
    glyphs[51] = new Glyph("3", 5, 289);
    glyphs[52] = new Glyph("4", 5, 294);
    glyphs[53] = new Glyph("5", 5, 299);
    glyphs[54] = new Glyph("6", 5, 304);
    glyphs[55] = new Glyph("7", 5, 309);
    glyphs[56] = new Glyph("8", 5, 314);
    glyphs[57] = new Glyph("9", 5, 319);
    glyphs[36] = new Glyph("$", 5, 324);
    glyphs[42] = new Glyph("*", 5, 329);
    glyphs[44] = new Glyph(",", 2, 334);
    glyphs[46] = new Glyph(".", 1, 336);
    glyphs[39] = new Glyph("\'", 1, 374);
    glyphs[91] = new Glyph("[", 3, 338);
    glyphs[93] = new Glyph("]", 3, 341);
    glyphs[123] = new Glyph("{", 5, 344);
    glyphs[125] = new Glyph("}", 5, 349);
    glyphs[45] = new Glyph("-", 5, 354);
    glyphs[61] = new Glyph("=", 6, 359);
    glyphs[43] = new Glyph("+", 7, 365);
    glyphs[59] = new Glyph(";", 2, 372);
    glyphs[39] = new Glyph("\'", 1, 374);
    glyphs[34] = new Glyph("\"", 3, 375);
    glyphs[33] = new Glyph("!", 1, 378);
    glyphs[64] = new Glyph("@", 8, 379);
    glyphs[35] = new Glyph("#", 7, 387);
    glyphs[37] = new Glyph("%", 9, 394);
    glyphs[38] = new Glyph("&", 6, 403);
    glyphs[40] = new Glyph("(", 3, 409);
    glyphs[41] = new Glyph(")", 3, 412);
    glyphs[47] = new Glyph("/", 4, 415);
    glyphs[92] = new Glyph("\\", 4, 419);
    glyphs[124] = new Glyph("|", 1, 423);
    glyphs[58] = new Glyph(":", 1, 424);
    glyphs[94] = new Glyph("^", 6, 425);
    glyphs[60] = new Glyph("<", 6, 431);
    glyphs[62] = new Glyph(">", 6, 437);
    glyphs[63] = new Glyph("?", 4, 443);
    glyphs[96] = new Glyph("`", 1, 447);
    glyphs[95] = new Glyph("_", 6, 448);
    glyphs[126] = new Glyph("~", 6, 454);
    glyphs[32] = new Glyph(" ", 4, 0);

    // Line height 11, with tenacity as the base name for the variant file fallbacks.
    return new BitmapFont("tenacity", sheet, glyphs, 11);
  }

  public static BitmapFont createFantastic18Font() {

    // Covers the same 95 codes as the other factories, with its own sizes.
    Glyph[] glyphs = new Glyph[0x100];

    AppImage sheet = null;

    try {
      sheet = AppState.getApp().loadImage("fantastic18.png");
    } catch (Exception ex) {
      sheet = null;
    }

    // A takes 9 here, so B starts at 9 and C at 9 + 7 = 16.
    glyphs[65] = new Glyph("A", 9, 0);
    glyphs[66] = new Glyph("B", 7, 9);
    glyphs[67] = new Glyph("C", 8, 16);
    glyphs[68] = new Glyph("D", 9, 24);
    glyphs[69] = new Glyph("E", 7, 33);
    glyphs[70] = new Glyph("F", 7, 40);
    glyphs[71] = new Glyph("G", 9, 47);
    glyphs[72] = new Glyph("H", 8, 56);
    glyphs[73] = new Glyph("I", 4, 64);
    glyphs[74] = new Glyph("J", 6, 68);
    glyphs[75] = new Glyph("K", 7, 74);
    glyphs[76] = new Glyph("L", 6, 81);
    glyphs[77] = new Glyph("M", 10, 87);
    glyphs[78] = new Glyph("N", 8, 97);
    glyphs[79] = new Glyph("O", 9, 105);
    glyphs[80] = new Glyph("P", 8, 114);
    glyphs[81] = new Glyph("Q", 9, 122);
    glyphs[82] = new Glyph("R", 8, 131);
    glyphs[83] = new Glyph("S", 7, 139);
    glyphs[84] = new Glyph("T", 8, 146);
    glyphs[85] = new Glyph("U", 9, 154);
    glyphs[86] = new Glyph("V", 10, 163);
    glyphs[87] = new Glyph("W", 12, 173);
    glyphs[88] = new Glyph("X", 8, 185);
    glyphs[89] = new Glyph("Y", 8, 193);
    glyphs[90] = new Glyph("Z", 8, 201);
    glyphs[97] = new Glyph("a", 7, 209);
    glyphs[98] = new Glyph("b", 7, 216);
    glyphs[99] = new Glyph("c", 6, 223);
    glyphs[100] = new Glyph("d", 7, 229);
    glyphs[101] = new Glyph("e", 7, 236);
    glyphs[102] = new Glyph("f", 5, 243);
    glyphs[103] = new Glyph("g", 7, 248);
    glyphs[104] = new Glyph("h", 7, 255);
    glyphs[105] = new Glyph("i", 3, 262);
    glyphs[106] = new Glyph("j", 3, 265);
    glyphs[107] = new Glyph("k", 6, 268);
    glyphs[108] = new Glyph("l", 2, 274);
    glyphs[109] = new Glyph("m", 12, 276);
    glyphs[110] = new Glyph("n", 7, 288);
    glyphs[111] = new Glyph("o", 7, 295);
    glyphs[112] = new Glyph("p", 7, 302);
    glyphs[113] = new Glyph("q", 8, 309);
    glyphs[114] = new Glyph("r", 4, 317);
    glyphs[115] = new Glyph("s", 7, 321);
    glyphs[116] = new Glyph("t", 4, 328);
    glyphs[117] = new Glyph("u", 7, 332);
    glyphs[118] = new Glyph("v", 7, 339);
    glyphs[119] = new Glyph("w", 10, 346);
    glyphs[120] = new Glyph("x", 7, 356);
    glyphs[121] = new Glyph("y", 7, 363);
    glyphs[122] = new Glyph("z", 7, 370);
    // Digits again follow z: 370 + 7 gives 377.
    glyphs[48] = new Glyph("0", 8, 377);
    glyphs[49] = new Glyph("1", 6, 385);
    glyphs[50] = new Glyph("2", 8, 391);
    glyphs[51] = new Glyph("3", 7, 399);
    glyphs[52] = new Glyph("4", 9, 406);
    glyphs[53] = new Glyph("5", 8, 415);
    glyphs[54] = new Glyph("6", 8, 423);
    glyphs[55] = new Glyph("7", 8, 431);
    glyphs[56] = new Glyph("8", 8, 439);
    glyphs[57] = new Glyph("9", 8, 447);
    glyphs[36] = new Glyph("$", 7, 455);
    glyphs[42] = new Glyph("*", 6, 462);
    glyphs[44] = new Glyph(",", 3, 468);
    glyphs[46] = new Glyph(".", 3, 471);
    glyphs[39] = new Glyph("\'", 2, 512);
    glyphs[91] = new Glyph("[", 3, 476);
    glyphs[93] = new Glyph("]", 3, 479);
    glyphs[123] = new Glyph("{", 4, 482);
    glyphs[125] = new Glyph("}", 4, 486);
    glyphs[45] = new Glyph("-", 5, 490);
    glyphs[61] = new Glyph("=", 8, 495);
    glyphs[43] = new Glyph("+", 7, 503);
    glyphs[59] = new Glyph(";", 2, 510);
    glyphs[39] = new Glyph("\'", 2, 512);
    glyphs[34] = new Glyph("\"", 5, 514);
    glyphs[33] = new Glyph("!", 2, 519);
    glyphs[64] = new Glyph("@", 14, 521);
    glyphs[35] = new Glyph("#", 10, 535);
    glyphs[37] = new Glyph("%", 13, 545);
    glyphs[38] = new Glyph("&", 10, 558);
    glyphs[40] = new Glyph("(", 3, 568);
    glyphs[41] = new Glyph(")", 3, 571);
    glyphs[47] = new Glyph("/", 4, 574);
    glyphs[92] = new Glyph("\\", 4, 578);
    glyphs[124] = new Glyph("|", 2, 582);
    glyphs[58] = new Glyph(":", 2, 584);
    glyphs[94] = new Glyph("^", 6, 586);
    glyphs[60] = new Glyph("<", 8, 592);
    glyphs[62] = new Glyph(">", 8, 600);
    glyphs[63] = new Glyph("?", 7, 608);
    glyphs[96] = new Glyph("`", 4, 615);
    glyphs[95] = new Glyph("_", 8, 619);
    glyphs[126] = new Glyph("~", 7, 627);
    glyphs[32] = new Glyph(" ", 6, 0);

    // Line height 18, the largest of the three fonts.
    return new BitmapFont("fantastic18", sheet, glyphs, 18);
  }

  /**
   * A tab renders as a space. A char above 255 has no glyph either, because the table has only 256
   * slots.
   */
  public final Glyph getGlyph(char ch) {
    // The recursive call ends after one step, because a space is not a tab.
    if (ch == '\t') return getGlyph(' ');

    // char is unsigned, so only the upper bound needs a check: code 300 gives null rather than an
    // index error, and code 65 returns the A glyph.
    Glyph glyph = ch < glyphs.length ? glyphs[ch] : null;
    if (glyph == null) {
      // unmapped characters take the fallback glyph, which no font sets, so they get null
      glyph = fallbackGlyph;
    }

    // Null reaches the caller for any code the factory left unset, such as 200 or a control
    // character other than tab.
    return glyph;
  }
}
