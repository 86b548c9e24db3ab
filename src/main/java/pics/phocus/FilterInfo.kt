/*
 * Catalogues the image filters the app offers as one enum, where each constant carries a label and
 * icon resource plus one kind of rendering data: nothing more (the SHADER_ entries), a
 * FilterLibrary FilterType with a list of Customize entries, a style prefix string (the ART_
 * entries), or a base filter with preset-valued auxiliary filters (the COMP_ entries). The init
 * block runs once per constant as the enum is built. For composites it copies the base filter's
 * stylePrefix and turns each FilterInfoCustomized's raw int presets into Customize copies stored
 * back on that FilterInfoCustomized. Constants are built in declaration order, so a composite can
 * only point at filters declared above it, which every composite here does. stylePrefix and
 * customizeList are var on singleton constants, so a change made through one reference is seen by
 * every user of that constant.
 */
package pics.phocus

import cn.cyviro.imagefilter.sample.FilterLibrary
import cn.cyviro.imagefilter.sample.FilterLibrary.FilterType

/**
 * Every parameter after the two resource ids defaults to null, so each constant passes only what
 * its kind needs: shader entries pass the two ids, ART entries pass stylePrefix positionally, and
 * the rest use named arguments.
 */
enum class FilterInfo(val labelResId: Int,
                      val iconResId: Int,
                      var stylePrefix: String? = null,
                      val baseFilter: FilterInfo? = null,
                      val auxFilterInfoCustomizedList: List<FilterInfoCustomized>? = null,
                      val renderscriptFilterType: FilterType? = null,
                      var customizeList: List<Customize>? = null) {

    /**
     * Shader entries leave baseFilter null, so the init block does nothing for them, and their
     * renderscriptFilterType and customizeList stay null.
     */
    SHADER_PIXELATE(R.string.label_pixelate, R.drawable.simple_pixelate),
    SHADER_BOKEH(R.string.label_bokeh, R.drawable.simple_bokeh),
    SHADER_VHS(R.string.label_vhs, R.drawable.simple_vhs),
    SHADER_SMOOTH_THRESHOLD(R.string.label_threshold, R.drawable.simple_threshold),
    SHADER_COLORTONE(R.string.label_colortone, R.drawable.simple_colortone),
    SHADER_EARLYBIRD(R.string.label_earlybird, R.drawable.simple_earlybird),
    SHADER_BRANNAN(R.string.label_brannan, R.drawable.simple_brannan),
    /**
     * Renderscript-backed filters name a FilterLibrary FilterType and list one Customize per
     * adjustable parameter. The list order is the order in which a composite's preset array is
     * matched in init, so HSL_MODIFY takes a single preset value.
     */
    HSL_MODIFY(R.string.label_hsl_modify, R.drawable.art_114, renderscriptFilterType = FilterLibrary.FilterType.HSL_MODIFY, customizeList = listOf(
            Customize(R.string.label_customize_hue, 80))),

    /**
     * The four entries labelled red, green, blue and saturation line up with four-value presets
     * below; intArrayOf(75, 85, 100, 50) gives their copies the values 75, 85, 100 and 50 in that
     * order.
     */
    COLOR_TONE(R.string.label_color_tone, R.drawable.art_114, renderscriptFilterType = FilterType.COLOR_TONE, customizeList = listOf(
            Customize(R.string.label_customize_red, 10),
            Customize(R.string.label_customize_green, 10),
            Customize(R.string.label_customize_blue, 70),
            Customize(R.string.label_customize_saturation, 30))),
    /**
     * Ten entries in two groups of five, the second group repeating the first with _2 labels; both
     * composites using ILLUSION supply all ten values in this same order.
     */
    ILLUSION(R.string.label_illusion, R.drawable.simple_illusion, renderscriptFilterType = FilterType.ILLUSION, customizeList = listOf(
            Customize(R.string.label_customize_amount, 1, 0, 30),
            Customize(R.string.label_customize_offset, 50, -100, 100),
            Customize(R.string.label_customize_intensity_red, 100, 0, 255),
            Customize(R.string.label_customize_intensity_green, 100, 0, 255),
            Customize(R.string.label_customize_intensity_blue, 100, 0, 255),
            Customize(R.string.label_customize_amount_2, 1, 0, 30),
            Customize(R.string.label_customize_offset_2, 50, -100, 100),
            Customize(R.string.label_customize_intensity_red_2, 100, 0, 255),
            Customize(R.string.label_customize_intensity_green_2, 100, 0, 255),
            Customize(R.string.label_customize_intensity_blue_2, 100, 0, 255))),
    /**
     * Seven entries; COMP_SWAMPY_LOOKUP and COMP_FALLOUT_BIGEYES_LOOKUP_BLUR each supply seven
     * presets, so every entry here gets a preset in their copies.
     */
    LOOKUP(R.string.label_lookup, R.drawable.simple_lookup, renderscriptFilterType = FilterType.LOOKUP, customizeList = listOf(
            Customize(R.string.label_customize_red, 100, 0, 255),
            Customize(R.string.label_customize_green, 100, 0, 255),
            Customize(R.string.label_customize_blue, 100, 0, 255),
            Customize(R.string.label_customize_red_constant, 0, -100, 100),
            Customize(R.string.label_customize_green_constant, 0, -100, 100),
            Customize(R.string.label_customize_blue_constant, 0, -100, 100),
            Customize(R.string.label_customize_intensity, 50, 0, 100))),
    /**
     * Six entries matched by the six-value BLUR presets below; for example intArrayOf(1, 90, 0,
     * 66, 100, 1000) gives the blend-mode copy 1 and the blur-intensity copy 1000.
     */
    BLUR(R.string.label_blur, R.drawable.art_114, renderscriptFilterType = FilterType.BLUR, customizeList = listOf(
            Customize(R.string.label_customize_blend_mode, 0, 0, 12),
            Customize(R.string.label_customize_mixture, 90, 0, 100),
            Customize(R.string.label_customize_frame_type, 0, 0, 4),
            Customize(R.string.label_customize_frame_size, 50, 0, 100),
            Customize(R.string.label_customize_feather, 50, 0, 100),
            Customize(R.string.label_customize_blur_intensity, 100, 0, 500))),
    /**
     * Has only the blur-intensity entry, and none of the composites in this enum uses it as an aux
     * filter.
     */
    GAUSSIAN_BLUR(R.string.label_blur, R.drawable.simple_blur, renderscriptFilterType = FilterType.GAUSSIAN_BLUR, customizeList = listOf(
            Customize(R.string.label_customize_blur_intensity, 100, 0, 500))),
    /**
     * ART entries give only stylePrefix as their third positional argument; that prefix is what a
     * composite inherits in init when it names the entry as baseFilter.
     */
    ART_FLOWER(R.string.label_art_flower, R.drawable.art_04, "old_04"),
    ART_MUNCH(R.string.label_art_munch, R.drawable.art_09, "old_09"),
    ART_CHARCOAL(R.string.label_art_charcoal, R.drawable.art_11, "old_11"),
    ART_BEAUTY(R.string.label_art_beauty, R.drawable.art_12, "old_12"),
    ART_DARK_CUBISM(R.string.label_art_dark_cubism, R.drawable.art_13, "old_13"),
    ART_INK(R.string.label_art_ink, R.drawable.art_15, "old_15"),
    ART_POSTER(R.string.label_art_poster, R.drawable.art_16, "old_16"),
    ART_PRIDE(R.string.label_art_pride, R.drawable.art_18, "old_18"),
    ART_IMPRESSIONISM(R.string.label_art_impressionism, R.drawable.art_20, "old_20"),
    ART_CUBISM(R.string.label_art_cubism, R.drawable.art_23, "old_23"),
    ART_ABSTRACTIONISM(R.string.label_art_abstractionism, R.drawable.art_26, "old_26"),
    ART_SUMMER(R.string.label_art_summer, R.drawable.art_29, "old_29"),
    ART_FUTURE(R.string.label_art_future, R.drawable.art_30, "old_30"),
    ART_CONFUSION(R.string.label_art_confusion, R.drawable.art_31, "old_31"),
    ART_AUTUMN(R.string.label_art_autumn, R.drawable.art_34, "old_34"),
    ART_SANDY_BEACH(R.string.label_art_sandy_beach, R.drawable.art_41, "old_41"),
    ART_OLD_SKETCH(R.string.label_art_old_sketch, R.drawable.art_42, "old_42"),
    ART_EXPRESSIONISM(R.string.label_art_expressionism, R.drawable.art_46, "new_46"),
    ART_GALAXY(R.string.label_art_galaxy, R.drawable.art_47, "new_47"),
    ART_CODE_RAIN(R.string.label_art_code_rain, R.drawable.art_48, "new_48"),
    ART_SKETCH_CUBISM(R.string.label_art_sketch_cubism, R.drawable.art_49, "new_49"),
    ART_MOSAIC(R.string.label_art_mosaic, R.drawable.art_54, "new_54"),
    ART_FAIRYTALE(R.string.label_art_fairytale, R.drawable.art_73, "new_73"),
    ART_GRAY(R.string.label_art_gray, R.drawable.art_82, "new_82"),
    ART_BRICKSTONE(R.string.label_art_brickstone, R.drawable.art_89, "new_89"),
    ART_FLASHBACK(R.string.label_art_flashback, R.drawable.art_91, "new_91"),
    ART_WONDERLAND(R.string.label_art_wonderland, R.drawable.art_95, "new_95"),
    ART_PINKY(R.string.label_art_pinky, R.drawable.art_96, "new_96"),
    ART_OIL(R.string.label_art_oil, R.drawable.art_100, "new_100"),
    ART_FALLOUT(R.string.label_art_fallout, R.drawable.art_107, "new_107"),
    ART_FRESCO(R.string.label_art_fresco, R.drawable.art_109, "new_109"),
    ART_WINTRY(R.string.label_art_wintry, R.drawable.art_114, "sep_114"),
    ART_OVERCAST(R.string.label_art_overcast, R.drawable.art_116, "sep_116"),
    ART_PINK_SKETCH(R.string.label_art_pink_sketch, R.drawable.art_123, "sep_123"),
    ART_MEATSKETCH(R.string.label_art_meatsketch, R.drawable.art_130, "sep_130"),
    ART_OCEAN(R.string.label_art_ocean, R.drawable.art_134, "sep_134"),
    ART_CHOCOLATE(R.string.label_art_chocolate, R.drawable.art_135, "sep_135"),
    ART_PIXEL(R.string.label_art_pixel, R.drawable.art_149, "sep_149"),
    ART_POLY(R.string.label_art_poly, R.drawable.art_163, "sep_163"),
    ART_POP_ART(R.string.label_art_pop_art, R.drawable.art_154, "sep_154"),
    ART_POLY_ROCK(R.string.label_art_poly_rock, R.drawable.art_160, "sep_160"),
    ART_RETROWAVE(R.string.label_art_retrowave, R.drawable.art_129, "sep_129"),
    ART_HOLI(R.string.label_art_holi, R.drawable.art_70, "new_70"),
    ART_BRICKS(R.string.label_art_bricks, R.drawable.art_167, "sep_167"),
    ART_HATCHING(R.string.label_art_hatching, R.drawable.art_103, "new_103"),
    ART_JAPAN(R.string.label_art_japan, R.drawable.art_169, "sep_169"),
    ART_VINCI_SKETCH(R.string.label_art_vinci_sketch, R.drawable.art_52, "new_52"),
    ART_MOON(R.string.label_art_moon, R.drawable.art_102, "new_102"),
    ART_FREDDY(R.string.label_art_freddy, R.drawable.art_120, "sep_120"),
    ART_CRACKED(R.string.label_art_cracked, R.drawable.art_105, "new_105"),
    ART_LEATHER(R.string.label_art_leather, R.drawable.art_145, "sep_145"),
    ART_SWAMPY(R.string.label_art_swampy, R.drawable.art_142, "sep_142"),
    ART_GINGER(R.string.label_art_ginger, R.drawable.art_140, "sep_140"),
    ART_POP(R.string.label_art_pop, R.drawable.art_112, "sep_112"),
    ART_STEEL(R.string.label_art_steel, R.drawable.art_83, "new_83"),
    ART_WATERCOLOR(R.string.label_art_watercolor, R.drawable.art_36, "old_36"),
    ART_MYSTIC(R.string.label_art_mystic, R.drawable.art_106, "new_106"),
    ART_COMPOSITION(R.string.label_art_composition, R.drawable.art_45, "new_45"),
    ART_MARE(R.string.label_art_mare, R.drawable.art_10, "old_10"),
    ART_DIABLO(R.string.label_art_diablo, R.drawable.art_00, "old_00"),
    ART_GRID_SKETCH(R.string.label_art_grid_sketch, R.drawable.art_40, "old_40"),
    ART_FIRE(R.string.label_art_fire, R.drawable.art_44, "new_44"),
    ART_MONOCHROME(R.string.label_art_monochrome, R.drawable.art_92, "new_92"),
    ART_HAZY(R.string.label_art_hazy, R.drawable.art_108, "sep_108"),
    ART_LINES(R.string.label_art_lines, R.drawable.art_50, "new_50"),
    ART_VINTAGE(R.string.label_art_vintage, R.drawable.art_57, "new_57"),
    ART_SPACE(R.string.label_art_space, R.drawable.art_62, "new_62"),
    ART_OLD_FASHIONED(R.string.label_art_old_fashioned, R.drawable.art_68, "new_68"),
    ART_DAEMON(R.string.label_art_daemon, R.drawable.art_72, "new_72"),
    ART_ETCHED(R.string.label_art_etched, R.drawable.art_74, "new_74"),
    ART_JAUNDICE(R.string.label_art_jaundice, R.drawable.art_76, "new_76"),
    ART_VINCENT(R.string.label_art_vincent, R.drawable.art_77, "new_77"),
    ART_OLDMAN(R.string.label_art_oldman, R.drawable.art_80, "new_80"),
    ART_FAINT(R.string.label_art_faint, R.drawable.art_81, "new_81"),
    ART_GOLD(R.string.label_art_gold, R.drawable.art_127, "sep_127"),
    ART_DUNE(R.string.label_art_dune, R.drawable.art_84, "new_84"),
    ART_UNSTABLE(R.string.label_art_unstable, R.drawable.art_90, "new_90"),
    ART_WRINKLY(R.string.label_art_wrinkly, R.drawable.art_94, "new_94"),
    ART_GOBLIN(R.string.label_art_goblin, R.drawable.art_98, "new_98"),
    ART_RIBBY(R.string.label_art_ribby, R.drawable.art_99, "new_99"),
    ART_GLARES(R.string.label_art_glares, R.drawable.art_121, "sep_121"),
    ART_GRIMY(R.string.label_art_grimy, R.drawable.art_128, "sep_128"),
    ART_ALPHABET(R.string.label_art_alphabet, R.drawable.art_133, "sep_133"),
    ART_METALLIC(R.string.label_art_metallic, R.drawable.art_51, "new_51"),
    ART_LIGHTNING(R.string.label_art_lightning, R.drawable.art_55, "new_55"),
    ART_FIESTA(R.string.label_art_fiesta, R.drawable.art_65, "new_65"),
    ART_CRAZY(R.string.label_art_crazy, R.drawable.art_67, "new_67"),
    ART_GOLEM(R.string.label_art_golem, R.drawable.art_69, "new_69"),
    ART_BURN(R.string.label_art_burn, R.drawable.art_75, "new_75"),
    ART_NEONLIGHT(R.string.label_art_neonlight, R.drawable.art_86, "new_86"),
    ART_VENOM(R.string.label_art_venom, R.drawable.art_87, "new_87"),
    ART_BRANDY(R.string.label_art_brandy, R.drawable.art_93, "new_93"),
    ART_SPRINGTIME(R.string.label_art_springtime, R.drawable.art_101, "new_101"),
    ART_PSYCHO(R.string.label_art_psycho, R.drawable.art_113, "sep_113"),
    ART_TURQUOISE(R.string.label_art_turquoise, R.drawable.art_118, "sep_118"),
    ART_TRIPO(R.string.label_art_tripo, R.drawable.art_119, "sep_119"),
    ART_REDGRASS(R.string.label_art_redgrass, R.drawable.art_125, "sep_125"),
    ART_PASSE(R.string.label_art_passe, R.drawable.art_126, "sep_126"),
    ART_INBLUE(R.string.label_art_inblue, R.drawable.art_131, "sep_131"),
    ART_GRID(R.string.label_art_grid, R.drawable.art_132, "sep_132"),
    ART_SPACEGRID(R.string.label_art_spacegrid, R.drawable.art_138, "sep_138"),
    ART_SUBMARINE(R.string.label_art_submarine, R.drawable.art_139, "sep_139"),
    ART_TILE(R.string.label_art_tile, R.drawable.art_141, "sep_141"),
    ART_HARDSTONE(R.string.label_art_hardstone, R.drawable.art_143, "sep_143"),
    ART_SPAWN(R.string.label_art_spawn, R.drawable.art_144, "sep_144"),
    ART_HILLROCK(R.string.label_art_hillrock, R.drawable.art_150, "sep_150"),
    ART_REPTILE(R.string.label_art_reptile, R.drawable.art_152, "sep_152"),
    ART_BLOSSOM(R.string.label_art_blossom, R.drawable.art_153, "sep_153"),
    ART_HELL(R.string.label_art_hell, R.drawable.art_53, "new_53"),
    ART_ORANGE(R.string.label_art_orange, R.drawable.art_60, "new_60"),
    ART_SMOOTH(R.string.label_art_smooth, R.drawable.art_71, "new_71"),
    ART_WAVY(R.string.label_art_wavy, R.drawable.art_88, "new_88"),
    ART_JUICY(R.string.label_art_juicy, R.drawable.art_97, "new_97"),
    ART_ACID(R.string.label_art_acid, R.drawable.art_115, "sep_115"),
    ART_COSMIC(R.string.label_art_cosmic, R.drawable.art_124, "sep_124"),
    ART_RAINBOW(R.string.label_art_rainbow, R.drawable.art_136, "sep_136"),
    ART_MATH(R.string.label_art_math, R.drawable.art_146, "sep_146"),
    ART_POLY_LIGHT(R.string.label_art_poly_light, R.drawable.art_165, "sep_165"),
    ART_COSMIC_DEPTH(R.string.label_art_cosmic, R.drawable.art_124, "sep_124"),
    /**
     * Composite entries set baseFilter and auxFilterInfoCustomizedList by name and leave
     * stylePrefix null, and init then replaces it with the base's prefix, here ART_GINGER's.
     */
    COMP_GINGER_COLORTONE_CLEANGLASS(R.string.label_comp_ginger_colortone_cleanglass, R.drawable.comp_1, baseFilter = ART_GINGER, auxFilterInfoCustomizedList = listOf(
            FilterInfoCustomized(COLOR_TONE, intArrayOf(75, 85, 100, 50)))),
    /**
     * An all-zero preset still produces four COLOR_TONE copies, each with value and defaultValue
     * 0.
     */
    COMP_COMPOSITION_PENCIL(R.string.label_comp_composition_pencil, R.drawable.comp_2, baseFilter = ART_COMPOSITION, auxFilterInfoCustomizedList = listOf(
            FilterInfoCustomized(COLOR_TONE, intArrayOf(0, 0, 0, 0)))),
    COMP_FLASHBACK_ILLUSION_LIGHT(R.string.label_comp_flashback_illusion_light, R.drawable.comp_3, baseFilter = ART_FLASHBACK, auxFilterInfoCustomizedList = listOf(
            FilterInfoCustomized(ILLUSION, intArrayOf(1, -3, 200, 0, 0, 1, 3, 0, 0, 200)))),
    COMP_FUTURE_HSL_LIGHT(R.string.label_comp_future_hsl_light, R.drawable.comp_4, baseFilter = ART_FUTURE, auxFilterInfoCustomizedList = listOf(
            FilterInfoCustomized(HSL_MODIFY, intArrayOf(75)))),
    COMP_FALLOUT_PENCIL(R.string.label_comp_fallout_pencil, R.drawable.comp_6, baseFilter = ART_FALLOUT, auxFilterInfoCustomizedList = listOf(
            FilterInfoCustomized(COLOR_TONE, intArrayOf(0, 0, 0, 0)))),
    /**
     * Aux filters are listed in order, and each FilterInfoCustomized gets its own list in init, so
     * the COLOR_TONE and ILLUSION presets here never mix.
     */
    COMP_POP_BIGEYES_COLORTONE_ILLUSION(R.string.label_comp_pop_bigeyes_colortone_illusion, R.drawable.cartoon_0, baseFilter = ART_POP, auxFilterInfoCustomizedList = listOf(
            FilterInfoCustomized(COLOR_TONE, intArrayOf(75, 85, 100, 50)),
            FilterInfoCustomized(ILLUSION, intArrayOf(1, -150, 100, 100, 100, 1, 150, 255, 0, 0)))),
    COMP_JAPAN_BIGEYES_COLORTONE_BLUR(R.string.label_comp_japan_bigeyes_colortone_blur, R.drawable.cartoon_1, baseFilter = ART_JAPAN, auxFilterInfoCustomizedList = listOf(
            FilterInfoCustomized(COLOR_TONE, intArrayOf(80, 60, 100, 50)),
            FilterInfoCustomized(BLUR, intArrayOf(1, 90, 0, 66, 100, 1000)))),
    COMP_SWAMPY_LOOKUP(R.string.label_comp_swampy_lookup, R.drawable.cartoon_2, baseFilter = ART_SWAMPY, auxFilterInfoCustomizedList = listOf(
            FilterInfoCustomized(LOOKUP, intArrayOf(300, 200, 200, 100, 0, 50, 66)))),
    /**
     * Each aux preset is processed on its own: LOOKUP's seven values go to its seven copies and
     * BLUR's six to its six.
     */
    COMP_FALLOUT_BIGEYES_LOOKUP_BLUR(R.string.label_comp_fallout_bigeyes_lookup_blur, R.drawable.cartoon_3, baseFilter = ART_FALLOUT,
            auxFilterInfoCustomizedList = listOf(
                    FilterInfoCustomized(LOOKUP, intArrayOf(400, 130, 500, -50, 50, 10, 80)),
                    FilterInfoCustomized(BLUR, intArrayOf(12, 80, 1, 70, 100, 500)))
    );

    /**
     * Runs inside each constant's construction after the constructor properties are assigned, so
     * baseFilter and the aux list can be read here.
     */
    init {
        // Composite filters take the base filter's style and build their aux customizations from the preset values
        if (baseFilter != null) {
            // Overwrites whatever stylePrefix the constant was given. The base must already be
            // constructed; this holds because every baseFilter named above is declared earlier in
            // the enum than the composite using it.
            stylePrefix = baseFilter.stylePrefix
            // A composite with a base but no aux list keeps only the copied prefix.
            if (auxFilterInfoCustomizedList != null) {
                for (filterInfoCustomized in auxFilterInfoCustomizedList) {
                    // A fresh list for each aux filter, so each FilterInfoCustomized ends up
                    // owning its own Customize objects.
                    val filterCustomizeList = arrayListOf<Customize>()
                    // Reads the aux filter's template list. Like the base, it is already set,
                    // because every aux constant is declared above the composites.
                    val customizeList = filterInfoCustomized.filterInfo.customizeList
                    // If the aux filter has no template list, _customizeList on that
                    // FilterInfoCustomized is left unassigned.
                    if (customizeList != null) {
                        val n = customizeList.size
                        // Walks the template in order, so preset i applies to template entry i;
                        // presets beyond the template's size n are never read.
                        for (i in 0 until n) {
                            // Stops once the presets run out (i at or past the preset count),
                            // leaving a shorter list. A four-entry template with a two-value
                            // preset yields two copies. With an empty preset array, size - 1 is
                            // -1, so the loop breaks at i = 0 and an empty list is assigned.
                            if (i > filterInfoCustomized._customizeValues.size - 1) {
                                break
                            }
                            // Edits a copy rather than the template entry, because the template
                            // list belongs to the aux constant and is shared by every composite
                            // that uses it. COLOR_TONE alone backs five composites, whose
                            // differing presets would otherwise overwrite one another.
                            val tmp = customizeList[i].copy()
                            // Both value and defaultValue take the preset, so the copy's default
                            // is the composite's number rather than the template's. For example,
                            // the first COLOR_TONE copy in COMP_GINGER_COLORTONE_CLEANGLASS gets
                            // 75 for both.
                            tmp.value = filterInfoCustomized._customizeValues[i]
                            tmp.defaultValue = filterInfoCustomized._customizeValues[i]
                            filterCustomizeList.add(tmp)
                        }
                        // Stored on the FilterInfoCustomized itself, which is created inline in
                        // this constant's arguments and so belongs to this constant alone.
                        filterInfoCustomized._customizeList = filterCustomizeList
                    }
                }
            }
        }
    }
}
