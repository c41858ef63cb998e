package push.lite.pelmetra.com;

/**
 * Maps a channel number and two display flags to the generated R.id constant of the matching
 * button. The class keeps no state of its own, so results depend only on the arguments.
 */
public class LiveViewMobileUI_Lib implements TypeDefine {

    // Resource Switcher
    public int getChannelResId(boolean _is_single, int _CH, boolean _is_normal) {
        // The channel is 1-based, and each case only maps it to the matching zero-padded suffix in
        // the resource name. For example, 7 selects the ids ending in Ch07, not Ch7.
        switch (_CH) {
            case 1:
                // Every case applies the same two flags in the same order. _is_single chooses the
                // ibSingle family over the ibAudio family, and then _is_normal chooses the plain
                // id over the _h variant. For example, getChannelResId(false, 7, false) returns
                // R.id.ibAudioCh07_h, and getChannelResId(true, 7, true) returns
                // R.id.ibSingleCh07.
                return _is_single ? (_is_normal ? R.id.ibSingleCh01 : R.id.ibSingleCh01_h) : (_is_normal ? R.id.ibAudioCh01 : R.id.ibAudioCh01_h);

            case 2:
                return _is_single ? (_is_normal ? R.id.ibSingleCh02 : R.id.ibSingleCh02_h) : (_is_normal ? R.id.ibAudioCh02 : R.id.ibAudioCh02_h);

            case 3:
                return _is_single ? (_is_normal ? R.id.ibSingleCh03 : R.id.ibSingleCh03_h) : (_is_normal ? R.id.ibAudioCh03 : R.id.ibAudioCh03_h);

            case 4:
                return _is_single ? (_is_normal ? R.id.ibSingleCh04 : R.id.ibSingleCh04_h) : (_is_normal ? R.id.ibAudioCh04 : R.id.ibAudioCh04_h);

            case 5:
                return _is_single ? (_is_normal ? R.id.ibSingleCh05 : R.id.ibSingleCh05_h) : (_is_normal ? R.id.ibAudioCh05 : R.id.ibAudioCh05_h);

            case 6:
                return _is_single ? (_is_normal ? R.id.ibSingleCh06 : R.id.ibSingleCh06_h) : (_is_normal ? R.id.ibAudioCh06 : R.id.ibAudioCh06_h);

            case 7:
                return _is_single ? (_is_normal ? R.id.ibSingleCh07 : R.id.ibSingleCh07_h) : (_is_normal ? R.id.ibAudioCh07 : R.id.ibAudioCh07_h);

            case 8:
                return _is_single ? (_is_normal ? R.id.ibSingleCh08 : R.id.ibSingleCh08_h) : (_is_normal ? R.id.ibAudioCh08 : R.id.ibAudioCh08_h);

            case 9:
                return _is_single ? (_is_normal ? R.id.ibSingleCh09 : R.id.ibSingleCh09_h) : (_is_normal ? R.id.ibAudioCh09 : R.id.ibAudioCh09_h);

            case 10:
                return _is_single ? (_is_normal ? R.id.ibSingleCh10 : R.id.ibSingleCh10_h) : (_is_normal ? R.id.ibAudioCh10 : R.id.ibAudioCh10_h);

            case 11:
                return _is_single ? (_is_normal ? R.id.ibSingleCh11 : R.id.ibSingleCh11_h) : (_is_normal ? R.id.ibAudioCh11 : R.id.ibAudioCh11_h);

            case 12:
                return _is_single ? (_is_normal ? R.id.ibSingleCh12 : R.id.ibSingleCh12_h) : (_is_normal ? R.id.ibAudioCh12 : R.id.ibAudioCh12_h);

            case 13:
                return _is_single ? (_is_normal ? R.id.ibSingleCh13 : R.id.ibSingleCh13_h) : (_is_normal ? R.id.ibAudioCh13 : R.id.ibAudioCh13_h);

            case 14:
                return _is_single ? (_is_normal ? R.id.ibSingleCh14 : R.id.ibSingleCh14_h) : (_is_normal ? R.id.ibAudioCh14 : R.id.ibAudioCh14_h);

            case 15:
                return _is_single ? (_is_normal ? R.id.ibSingleCh15 : R.id.ibSingleCh15_h) : (_is_normal ? R.id.ibAudioCh15 : R.id.ibAudioCh15_h);

            case 16:
                return _is_single ? (_is_normal ? R.id.ibSingleCh16 : R.id.ibSingleCh16_h) : (_is_normal ? R.id.ibAudioCh16 : R.id.ibAudioCh16_h);

            case 17:
                return _is_single ? (_is_normal ? R.id.ibSingleCh17 : R.id.ibSingleCh17_h) : (_is_normal ? R.id.ibAudioCh17 : R.id.ibAudioCh17_h);

            case 18:
                return _is_single ? (_is_normal ? R.id.ibSingleCh18 : R.id.ibSingleCh18_h) : (_is_normal ? R.id.ibAudioCh18 : R.id.ibAudioCh18_h);

            case 19:
                return _is_single ? (_is_normal ? R.id.ibSingleCh19 : R.id.ibSingleCh19_h) : (_is_normal ? R.id.ibAudioCh19 : R.id.ibAudioCh19_h);

            case 20:
                return _is_single ? (_is_normal ? R.id.ibSingleCh20 : R.id.ibSingleCh20_h) : (_is_normal ? R.id.ibAudioCh20 : R.id.ibAudioCh20_h);

            case 21:
                return _is_single ? (_is_normal ? R.id.ibSingleCh21 : R.id.ibSingleCh21_h) : (_is_normal ? R.id.ibAudioCh21 : R.id.ibAudioCh21_h);

            case 22:
                return _is_single ? (_is_normal ? R.id.ibSingleCh22 : R.id.ibSingleCh22_h) : (_is_normal ? R.id.ibAudioCh22 : R.id.ibAudioCh22_h);

            case 23:
                return _is_single ? (_is_normal ? R.id.ibSingleCh23 : R.id.ibSingleCh23_h) : (_is_normal ? R.id.ibAudioCh23 : R.id.ibAudioCh23_h);

            case 24:
                return _is_single ? (_is_normal ? R.id.ibSingleCh24 : R.id.ibSingleCh24_h) : (_is_normal ? R.id.ibAudioCh24 : R.id.ibAudioCh24_h);

            case 25:
                return _is_single ? (_is_normal ? R.id.ibSingleCh25 : R.id.ibSingleCh25_h) : (_is_normal ? R.id.ibAudioCh25 : R.id.ibAudioCh25_h);

            case 26:
                return _is_single ? (_is_normal ? R.id.ibSingleCh26 : R.id.ibSingleCh26_h) : (_is_normal ? R.id.ibAudioCh26 : R.id.ibAudioCh26_h);

            case 27:
                return _is_single ? (_is_normal ? R.id.ibSingleCh27 : R.id.ibSingleCh27_h) : (_is_normal ? R.id.ibAudioCh27 : R.id.ibAudioCh27_h);

            case 28:
                return _is_single ? (_is_normal ? R.id.ibSingleCh28 : R.id.ibSingleCh28_h) : (_is_normal ? R.id.ibAudioCh28 : R.id.ibAudioCh28_h);

            case 29:
                return _is_single ? (_is_normal ? R.id.ibSingleCh29 : R.id.ibSingleCh29_h) : (_is_normal ? R.id.ibAudioCh29 : R.id.ibAudioCh29_h);

            case 30:
                return _is_single ? (_is_normal ? R.id.ibSingleCh30 : R.id.ibSingleCh30_h) : (_is_normal ? R.id.ibAudioCh30 : R.id.ibAudioCh30_h);

            case 31:
                return _is_single ? (_is_normal ? R.id.ibSingleCh31 : R.id.ibSingleCh31_h) : (_is_normal ? R.id.ibAudioCh31 : R.id.ibAudioCh31_h);

            case 32:
                return _is_single ? (_is_normal ? R.id.ibSingleCh32 : R.id.ibSingleCh32_h) : (_is_normal ? R.id.ibAudioCh32 : R.id.ibAudioCh32_h);

            case 33:
                return _is_single ? (_is_normal ? R.id.ibSingleCh33 : R.id.ibSingleCh33_h) : (_is_normal ? R.id.ibAudioCh33 : R.id.ibAudioCh33_h);

            case 34:
                return _is_single ? (_is_normal ? R.id.ibSingleCh34 : R.id.ibSingleCh34_h) : (_is_normal ? R.id.ibAudioCh34 : R.id.ibAudioCh34_h);

            case 35:
                return _is_single ? (_is_normal ? R.id.ibSingleCh35 : R.id.ibSingleCh35_h) : (_is_normal ? R.id.ibAudioCh35 : R.id.ibAudioCh35_h);

            case 36:
                return _is_single ? (_is_normal ? R.id.ibSingleCh36 : R.id.ibSingleCh36_h) : (_is_normal ? R.id.ibAudioCh36 : R.id.ibAudioCh36_h);

            case 37:
                return _is_single ? (_is_normal ? R.id.ibSingleCh37 : R.id.ibSingleCh37_h) : (_is_normal ? R.id.ibAudioCh37 : R.id.ibAudioCh37_h);

            case 38:
                return _is_single ? (_is_normal ? R.id.ibSingleCh38 : R.id.ibSingleCh38_h) : (_is_normal ? R.id.ibAudioCh38 : R.id.ibAudioCh38_h);

            case 39:
                return _is_single ? (_is_normal ? R.id.ibSingleCh39 : R.id.ibSingleCh39_h) : (_is_normal ? R.id.ibAudioCh39 : R.id.ibAudioCh39_h);

            case 40:
                return _is_single ? (_is_normal ? R.id.ibSingleCh40 : R.id.ibSingleCh40_h) : (_is_normal ? R.id.ibAudioCh40 : R.id.ibAudioCh40_h);

            case 41:
                return _is_single ? (_is_normal ? R.id.ibSingleCh41 : R.id.ibSingleCh41_h) : (_is_normal ? R.id.ibAudioCh41 : R.id.ibAudioCh41_h);

            case 42:
                return _is_single ? (_is_normal ? R.id.ibSingleCh42 : R.id.ibSingleCh42_h) : (_is_normal ? R.id.ibAudioCh42 : R.id.ibAudioCh42_h);

            case 43:
                return _is_single ? (_is_normal ? R.id.ibSingleCh43 : R.id.ibSingleCh43_h) : (_is_normal ? R.id.ibAudioCh43 : R.id.ibAudioCh43_h);

            case 44:
                return _is_single ? (_is_normal ? R.id.ibSingleCh44 : R.id.ibSingleCh44_h) : (_is_normal ? R.id.ibAudioCh44 : R.id.ibAudioCh44_h);

            case 45:
                return _is_single ? (_is_normal ? R.id.ibSingleCh45 : R.id.ibSingleCh45_h) : (_is_normal ? R.id.ibAudioCh45 : R.id.ibAudioCh45_h);

            case 46:
                return _is_single ? (_is_normal ? R.id.ibSingleCh46 : R.id.ibSingleCh46_h) : (_is_normal ? R.id.ibAudioCh46 : R.id.ibAudioCh46_h);

            case 47:
                return _is_single ? (_is_normal ? R.id.ibSingleCh47 : R.id.ibSingleCh47_h) : (_is_normal ? R.id.ibAudioCh47 : R.id.ibAudioCh47_h);

            case 48:
                return _is_single ? (_is_normal ? R.id.ibSingleCh48 : R.id.ibSingleCh48_h) : (_is_normal ? R.id.ibAudioCh48 : R.id.ibAudioCh48_h);

            case 49:
                return _is_single ? (_is_normal ? R.id.ibSingleCh49 : R.id.ibSingleCh49_h) : (_is_normal ? R.id.ibAudioCh49 : R.id.ibAudioCh49_h);

            case 50:
                return _is_single ? (_is_normal ? R.id.ibSingleCh50 : R.id.ibSingleCh50_h) : (_is_normal ? R.id.ibAudioCh50 : R.id.ibAudioCh50_h);

            case 51:
                return _is_single ? (_is_normal ? R.id.ibSingleCh51 : R.id.ibSingleCh51_h) : (_is_normal ? R.id.ibAudioCh51 : R.id.ibAudioCh51_h);

            case 52:
                return _is_single ? (_is_normal ? R.id.ibSingleCh52 : R.id.ibSingleCh52_h) : (_is_normal ? R.id.ibAudioCh52 : R.id.ibAudioCh52_h);

            case 53:
                return _is_single ? (_is_normal ? R.id.ibSingleCh53 : R.id.ibSingleCh53_h) : (_is_normal ? R.id.ibAudioCh53 : R.id.ibAudioCh53_h);

            case 54:
                return _is_single ? (_is_normal ? R.id.ibSingleCh54 : R.id.ibSingleCh54_h) : (_is_normal ? R.id.ibAudioCh54 : R.id.ibAudioCh54_h);

            case 55:
                return _is_single ? (_is_normal ? R.id.ibSingleCh55 : R.id.ibSingleCh55_h) : (_is_normal ? R.id.ibAudioCh55 : R.id.ibAudioCh55_h);

            case 56:
                return _is_single ? (_is_normal ? R.id.ibSingleCh56 : R.id.ibSingleCh56_h) : (_is_normal ? R.id.ibAudioCh56 : R.id.ibAudioCh56_h);

            case 57:
                return _is_single ? (_is_normal ? R.id.ibSingleCh57 : R.id.ibSingleCh57_h) : (_is_normal ? R.id.ibAudioCh57 : R.id.ibAudioCh57_h);

            case 58:
                return _is_single ? (_is_normal ? R.id.ibSingleCh58 : R.id.ibSingleCh58_h) : (_is_normal ? R.id.ibAudioCh58 : R.id.ibAudioCh58_h);

            case 59:
                return _is_single ? (_is_normal ? R.id.ibSingleCh59 : R.id.ibSingleCh59_h) : (_is_normal ? R.id.ibAudioCh59 : R.id.ibAudioCh59_h);

            case 60:
                return _is_single ? (_is_normal ? R.id.ibSingleCh60 : R.id.ibSingleCh60_h) : (_is_normal ? R.id.ibAudioCh60 : R.id.ibAudioCh60_h);

            case 61:
                return _is_single ? (_is_normal ? R.id.ibSingleCh61 : R.id.ibSingleCh61_h) : (_is_normal ? R.id.ibAudioCh61 : R.id.ibAudioCh61_h);

            case 62:
                return _is_single ? (_is_normal ? R.id.ibSingleCh62 : R.id.ibSingleCh62_h) : (_is_normal ? R.id.ibAudioCh62 : R.id.ibAudioCh62_h);

            case 63:
                return _is_single ? (_is_normal ? R.id.ibSingleCh63 : R.id.ibSingleCh63_h) : (_is_normal ? R.id.ibAudioCh63 : R.id.ibAudioCh63_h);

            case 64:
                // 64 is the highest channel with ids. Supporting more channels needs all four ids
                // per channel declared in the resources and a matching case here, or the new
                // channels will get 0.
                return _is_single ? (_is_normal ? R.id.ibSingleCh64 : R.id.ibSingleCh64_h) : (_is_normal ? R.id.ibAudioCh64 : R.id.ibAudioCh64_h);
        }

        // Any channel outside 1 to 64, including 0 and negative numbers, falls through to here and
        // returns 0. Android never assigns 0 as a resource id, so callers must treat 0 as "no
        // button for this channel" and check for it before looking up a view.
        return 0;
    }

}
