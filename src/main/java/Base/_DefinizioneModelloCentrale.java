/*
 * Holds one full identification string and reads fixed character positions from it: a
 * seven-character firmware field, a three-digit firmware number, a bucket index for that number,
 * and a model index found by matching the string's leading prefix. The model lookup also stores a
 * model code and a customization number in fields, so getTipoCentrale_S and
 * getTipoPersonalizzazione_Int return "" and -1 until getTipoCentrale_int_M has matched. Every
 * constructor call also refills the static table VG.IniFw. Its rows 0 to 4 match the range
 * returned by getVersioneFirmware_int_M, and its columns 0 to 8 match the model indices of
 * getTipoCentrale_int_M.
 */
package Base;

import java.io.Serializable;

public class _DefinizioneModelloCentrale implements Serializable {

    /**
     * Starts empty, so every getter that indexes it throws StringIndexOutOfBoundsException until a
     * long enough string is set: 16 characters for the firmware getters, and 8 for the prefix
     * chain to reach its last branches.
     */
    private String StringaCompleta = "";
    /**
     * Written only by getTipoCentrale_int_M; an unmatched prefix leaves both this and
     * IntTipoPersonalizzazione at their previous values.
     */
    private String StringaTipoCentrale = "";
    private int IntTipoPersonalizzazione = -1;

    /**
     * Rebuilds the shared VG.IniFw table on each new instance, replacing whatever entries it held
     * before.
     */
    public _DefinizioneModelloCentrale() {
        IniFw();
    }

    /**
     * Does not reset the model code or customization fields, so they keep values from the previous
     * string until getTipoCentrale_int_M runs again; a null argument makes every indexing getter
     * throw NullPointerException.
     */
    public void setStringaCompleta(String Dato) {
        StringaCompleta = Dato;
    }

    public String getStringaCompleta() {
        return StringaCompleta;
    }

    /**
     * Returns characters 9 through 15, seven in all.
     */
    public String getVersioneFirmware_S() {
        return StringaCompleta.substring(9, 16);
    }

    public String getTipoCentrale_S() {
        return StringaTipoCentrale;
    }

    /**
     * Joins the characters at positions 11, 13 and 15, skipping 12 and 14; for example '6', '1',
     * '0' give "610" and so 610. A non-digit in any of those positions throws
     * NumberFormatException.
     */
    public int getVersioneFirmware_int() {
        String App1 = "" + StringaCompleta.charAt(11) + StringaCompleta.charAt(13) + StringaCompleta.charAt(15);
        return Integer.parseInt(App1);
    }

    public int getVersioneFirmware_int_M() {
        int App1 = Integer.parseInt("" + StringaCompleta.charAt(11) + StringaCompleta.charAt(13) + StringaCompleta.charAt(15));
        // Nested thresholds map the number to a bucket: below 525 gives 0, 525 to 599 gives 1, 600
        // to 609 gives 2, 610 to 620 gives 3, and 621 or more gives 4. For example, 615 passes
        // 525, 600 and 610 but fails 621, so the result is 3.
        return (App1 >= 525) ? ((App1 >= 600) ? ((App1 >= 610) ? ((App1 >= 621) ? (4) : (3)) : (2)) : (1)) : (0);
        /*
        FW_525 Var=1
        FW_600 Var=2
        FW_610 Var=3
        FW_621 Var=4

         */
    }

    /**
     * Tries seven-character prefixes first, then five, then eight, and takes the first match.
     * Model indices are 0 for 32, 1 for 32b, 2 for 64, 3 for 88, 4 for 88F, 5 for 128, 6 for 256,
     * 7 for 300 and 8 for 48. The 48 model exists only on the SLan line. The customization number
     * is 1 for SLan, 2 for Tech, 3 for SL and 4 for VGLan. Example: "VGLan88F…" fails every seven-
     * and five-character test, then matches "VGLan88F", giving 4 and code "88F".
     */
    public int getTipoCentrale_int_M() {
        int i = 0;
        if (StringaCompleta.substring(0, 7).equals("SLan32 ")) {
            StringaTipoCentrale = "32 ";
            IntTipoPersonalizzazione = 1;
            i = 0;
        } else if (StringaCompleta.substring(0, 7).equals("SLan32b")) {
            StringaTipoCentrale = "32b";
            IntTipoPersonalizzazione = 1;
            i = 1;
        } else if (StringaCompleta.substring(0, 7).equals("SLan64 ")) {
            StringaTipoCentrale = "64 ";
            IntTipoPersonalizzazione = 1;
            i = 2;
        } else if (StringaCompleta.substring(0, 7).equals("SLan88 ")) {
            StringaTipoCentrale = "88 ";
            IntTipoPersonalizzazione = 1;
            i = 3;
        } else if (StringaCompleta.substring(0, 7).equals("SLan88F")) {
            StringaTipoCentrale = "88F";
            IntTipoPersonalizzazione = 1;
            i = 4;
        } else if (StringaCompleta.substring(0, 7).equals("SLan128")) {
            StringaTipoCentrale = "128";
            IntTipoPersonalizzazione = 1;
            i = 5;
        } else if (StringaCompleta.substring(0, 7).equals("SLan256")) {
            StringaTipoCentrale = "256";
            IntTipoPersonalizzazione = 1;
            i = 6;
        } else if (StringaCompleta.substring(0, 7).equals("SLan300")) {
            StringaTipoCentrale = "300";
            IntTipoPersonalizzazione = 1;
            i = 7;
        } else if (StringaCompleta.substring(0, 7).equals("SLan48 ")) {
            StringaTipoCentrale = "48 ";
            IntTipoPersonalizzazione = 1;
            i = 8;
        } else if (StringaCompleta.substring(0, 7).equals("Tech88 ")) {
            StringaTipoCentrale = "88 ";
            IntTipoPersonalizzazione = 2;
            i = 3;
        } else if (StringaCompleta.substring(0, 7).equals("Tech88F")) {
            StringaTipoCentrale = "88F";
            IntTipoPersonalizzazione = 2;
            i = 4;
        } else if (StringaCompleta.substring(0, 7).equals("Tech128")) {
            StringaTipoCentrale = "128";
            IntTipoPersonalizzazione = 2;
            i = 5;
        } else if (StringaCompleta.substring(0, 7).equals("Tech256")) {
            StringaTipoCentrale = "256";
            IntTipoPersonalizzazione = 2;
            i = 6;
        } else if (StringaCompleta.substring(0, 7).equals("Tech300")) {
            StringaTipoCentrale = "300";
            IntTipoPersonalizzazione = 2;
            i = 7;
        } else if (StringaCompleta.substring(0, 5).equals("SL88 ")) {
            StringaTipoCentrale = "88 ";
            IntTipoPersonalizzazione = 3; 
            i = 3;
        } else if (StringaCompleta.substring(0, 5).equals("SL88F")) {
            StringaTipoCentrale = "88F";
            IntTipoPersonalizzazione = 3;
            i = 4;
        } else if (StringaCompleta.substring(0, 8).equals("VGLan32 ")) {
            StringaTipoCentrale = "32 ";
            IntTipoPersonalizzazione = 4;
            i = 0;
        } else if (StringaCompleta.substring(0, 8).equals("VGLan32b")) {
            StringaTipoCentrale = "32b";
            IntTipoPersonalizzazione = 4;
            i = 1;
        } else if (StringaCompleta.substring(0, 8).equals("VGLan64 ")) {
            StringaTipoCentrale = "64 ";
            IntTipoPersonalizzazione = 4;
            i = 2;
        } else if (StringaCompleta.substring(0, 8).equals("VGLan88 ")) {
            StringaTipoCentrale = "88 ";
            IntTipoPersonalizzazione = 4;
            i = 3;
        } else if (StringaCompleta.substring(0, 8).equals("VGLan88F")) {
            StringaTipoCentrale = "88F";
            IntTipoPersonalizzazione = 4;
            i = 4;
        } else if (StringaCompleta.substring(0, 8).equals("VGLan128")) {
            StringaTipoCentrale = "128";
            IntTipoPersonalizzazione = 4;
            i = 5;
        } else if (StringaCompleta.substring(0, 8).equals("VGLan256")) {
            StringaTipoCentrale = "256";
            IntTipoPersonalizzazione = 4;
            i = 6;
        } else if (StringaCompleta.substring(0, 8).equals("VGLan300")) {
            StringaTipoCentrale = "300";
            IntTipoPersonalizzazione = 4;
            i = 7;
        } else {
            i = 99;
        }
        return i;
    }

    public String getTipoPersonalizzazione() {
        // Returns the first four characters whatever the match outcome, for example "SLan",
        // "Tech", "SL88" or "VGLa", so it can disagree with the numeric value from
        // getTipoPersonalizzazione_Int.
        return StringaCompleta.substring(0, 4);
    }

    public int getTipoPersonalizzazione_Int() {
        // Is -1 until getTipoCentrale_int_M matches a prefix.
        return IntTipoPersonalizzazione;
    }

    /**
     * Writes five rows of nine slots each into VG.IniFw, which must already have at least that
     * shape or ArrayIndexOutOfBoundsException is thrown. The counter ii restarts at 0 for each
     * row, so slot positions follow the model indices. A null slot leaves no entry for that row
     * and model.
     */
    public static void IniFw() {
        int ii = 0;

        // Row 0 leaves the 32b, 88F, 300 and 48 slots null.
        VG.IniFw[0][ii++] = new Setup_Centrale("32", "32 ", 1, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[0][ii++] = null;
        VG.IniFw[0][ii++] = new Setup_Centrale("64", "64 ", 2, 8, 8, 7, 8, 8, 8, 2, 1, 64, 64, 80, 500, false);
        VG.IniFw[0][ii++] = new Setup_Centrale("88", "88 ", 2, 8, 8, 4, 10, 7, 8, 2, 1, 40, 48, 90, 500, false);
        VG.IniFw[0][ii++] = null;
        VG.IniFw[0][ii++] = new Setup_Centrale("128", "128", 2, 8, 16, 15, 16, 8, 16, 4, 1, 128, 64, 160, 800, false);
        VG.IniFw[0][ii++] = new Setup_Centrale("256", "256", 2, 8, 16, 30, 24, 8, 16, 8, 1, 248, 100, 254, 999, false);
        VG.IniFw[0][ii++] = null;
        VG.IniFw[0][ii++] = null;

        ii = 0;
        // Row 1 adds the 32b entry at column 1; otherwise it matches row 0.
        VG.IniFw[1][ii++] = new Setup_Centrale("32", "32 ", 1, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[1][ii++] = new Setup_Centrale("32b", "32b", 2, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[1][ii++] = new Setup_Centrale("64", "64 ", 2, 8, 8, 7, 8, 8, 8, 2, 1, 64, 64, 80, 500, false);
        VG.IniFw[1][ii++] = new Setup_Centrale("88", "88 ", 2, 8, 8, 4, 10, 7, 8, 2, 1, 40, 48, 90, 500, false);
        VG.IniFw[1][ii++] = null;
        VG.IniFw[1][ii++] = new Setup_Centrale("128", "128", 2, 8, 16, 15, 16, 8, 16, 4, 1, 128, 64, 160, 800, false);
        VG.IniFw[1][ii++] = new Setup_Centrale("256", "256", 2, 8, 16, 30, 24, 8, 16, 8, 1, 248, 100, 254, 999, false);
        VG.IniFw[1][ii++] = null;
        VG.IniFw[1][ii++] = null;

        ii = 0;
        // Row 2 adds the 88F and 300 entries, and its 256 entry has 64 where rows 0 and 1 have
        // 100.
        VG.IniFw[2][ii++] = new Setup_Centrale("32", "32 ", 1, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[2][ii++] = new Setup_Centrale("32b", "32b", 2, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[2][ii++] = new Setup_Centrale("64", "64 ", 2, 8, 8, 7, 8, 8, 8, 2, 1, 64, 64, 80, 500, false);
        VG.IniFw[2][ii++] = new Setup_Centrale("88", "88 ", 2, 8, 8, 4, 10, 7, 8, 2, 1, 40, 48, 90, 500, false);
        VG.IniFw[2][ii++] = new Setup_Centrale("88F", "88F", 2, 8, 8, 9, 10, 5, 8, 2, 1, 80, 8, 100, 500, false);
        VG.IniFw[2][ii++] = new Setup_Centrale("128", "128", 2, 8, 16, 15, 16, 8, 16, 4, 1, 128, 64, 160, 800, false);
        VG.IniFw[2][ii++] = new Setup_Centrale("256", "256", 2, 8, 16, 30, 24, 8, 16, 8, 1, 248, 64, 254, 999, false);
        VG.IniFw[2][ii++] = new Setup_Centrale("300", "300", 2, 8, 16, 7, 10, 8, 16, 8, 1, 64, 250, 96, 999, false);
        VG.IniFw[2][ii++] = null;

        ii = 0;
        // Matches row 2 except the 300 entry, which has 98 in place of 96.
        VG.IniFw[3][ii++] = new Setup_Centrale("32", "32 ", 1, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[3][ii++] = new Setup_Centrale("32b", "32b", 2, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[3][ii++] = new Setup_Centrale("64", "64 ", 2, 8, 8, 7, 8, 8, 8, 2, 1, 64, 64, 80, 500, false);
        VG.IniFw[3][ii++] = new Setup_Centrale("88", "88 ", 2, 8, 8, 4, 10, 7, 8, 2, 1, 40, 48, 90, 500, false);
        VG.IniFw[3][ii++] = new Setup_Centrale("88F", "88F", 2, 8, 8, 9, 10, 5, 8, 2, 1, 80, 8, 100, 500, false);
        VG.IniFw[3][ii++] = new Setup_Centrale("128", "128", 2, 8, 16, 15, 16, 8, 16, 4, 1, 128, 64, 160, 800, false);
        VG.IniFw[3][ii++] = new Setup_Centrale("256", "256", 2, 8, 16, 30, 24, 8, 16, 8, 1, 248, 64, 254, 999, false);
        VG.IniFw[3][ii++] = new Setup_Centrale("300", "300", 2, 8, 16, 7, 10, 8, 16, 8, 1, 64, 250, 98, 999, false);
        VG.IniFw[3][ii++] = null;

        ii = 0;
        // Row 4 is the only row that fills column 8, which getTipoCentrale_int_M returns only for
        // the "SLan48 " prefix.
        VG.IniFw[4][ii++] = new Setup_Centrale("32", "32 ", 1, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[4][ii++] = new Setup_Centrale("32b", "32b", 2, 4, 4, 3, 4, 6, 8, 1, 1, 32, 32, 40, 250, false);
        VG.IniFw[4][ii++] = new Setup_Centrale("64", "64 ", 2, 8, 8, 7, 8, 8, 8, 2, 1, 64, 64, 80, 500, false);
        VG.IniFw[4][ii++] = new Setup_Centrale("88", "88 ", 2, 8, 8, 4, 10, 7, 8, 2, 1, 40, 48, 90, 500, false);
        VG.IniFw[4][ii++] = new Setup_Centrale("88F", "88F", 2, 8, 8, 9, 10, 5, 8, 2, 1, 80, 8, 100, 500, false);
        VG.IniFw[4][ii++] = new Setup_Centrale("128", "128", 2, 8, 16, 15, 16, 8, 16, 4, 1, 128, 64, 160, 800, false);
        VG.IniFw[4][ii++] = new Setup_Centrale("256", "256", 2, 8, 16, 30, 24, 8, 16, 8, 1, 248, 64, 254, 999, false);
        VG.IniFw[4][ii++] = new Setup_Centrale("300", "300", 2, 8, 16, 7, 10, 8, 16, 8, 1, 64, 250, 96, 999, false);
        VG.IniFw[4][ii++] = new Setup_Centrale("48", "48 ", 1, 8, 4, 3, 4, 7, 8, 1, 1, 32, 48, 40, 500, false);
    }
}
