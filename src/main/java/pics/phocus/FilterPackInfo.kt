/*
 * Defines the catalogue of filter packs as enum constants. Each constant pairs a string-resource
 * title with a lock flag, a cover position and an ordered list of FilterInfo entries. Declaration
 * order sets each constant's ordinal and its place in values(), so the ten unlocked packs come
 * before the six locked ones. FilterPack wraps a single constant. No constant overrides
 * coverIndex, so every pack's cover is the first entry in its list.
 */
package pics.phocus

/**
 * titleRes holds an Android string resource id, and locked defaults to false. coverIndex indexes
 * into filters, so it must stay below filters.size; the default 0 holds here only because every
 * list is non-empty.
 */
enum class FilterPackInfo(val titleRes: Int,
                          val locked: Boolean = false,
                          val coverIndex: Int = 0,
                          val filters: List<FilterInfo>) {
    /**
     * Has ten entries: four SHADER_ ones followed by six others. The blank line only groups them
     * visually, since listOf keeps one flat order, so EARLYBIRD at index 0 is the cover.
     */
    SIMPLE(titleRes = R.string.pack_title_simple, filters = listOf(
            FilterInfo.SHADER_EARLYBIRD,
            FilterInfo.SHADER_BRANNAN,
            FilterInfo.SHADER_COLORTONE,
            FilterInfo.SHADER_VHS,

            FilterInfo.ILLUSION,
            FilterInfo.LOOKUP,
            FilterInfo.GAUSSIAN_BLUR,
            FilterInfo.SHADER_BOKEH,
            FilterInfo.SHADER_SMOOTH_THRESHOLD,
            FilterInfo.SHADER_PIXELATE
    )),  //Default (simple) pack available for everyone
    /**
     * Has six ART entries and is unlocked by default, so the cover is ART_LEATHER.
     */
    CANVAS(titleRes = R.string.pack_title_canvas, filters = listOf(
            FilterInfo.ART_LEATHER,
            FilterInfo.ART_SWAMPY,
            FilterInfo.ART_GINGER,

            FilterInfo.ART_POP,
            FilterInfo.ART_STEEL,
            FilterInfo.ART_WATERCOLOR
    )),
    /**
     * Has six ART entries with no grouping, and ART_POLY at index 0 is the cover.
     */
    POP(titleRes = R.string.pack_title_pop, filters = listOf(
            FilterInfo.ART_POLY,
            FilterInfo.ART_POP_ART,
            FilterInfo.ART_POLY_ROCK,
            FilterInfo.ART_RETROWAVE,
            FilterInfo.ART_HOLI,
            FilterInfo.ART_BRICKS
    )),
    /**
     * Has ten ART entries in three visual groups, and ART_ORANGE at index 0 is the cover.
     */
    FANTASY(titleRes = R.string.pack_title_fantasy, filters = listOf(
            FilterInfo.ART_ORANGE,
            FilterInfo.ART_SMOOTH,
            FilterInfo.ART_WAVY,

            FilterInfo.ART_JUICY,
            FilterInfo.ART_ACID,
            FilterInfo.ART_COSMIC,
            FilterInfo.ART_RAINBOW,
            FilterInfo.ART_MATH,

            FilterInfo.ART_POLY_LIGHT,
            FilterInfo.ART_HELL
    )),  //(Compound) A set of unique pre-defined filter combinations
    /**
     * Holds only COMP_ entries, five of them, and COMP_GINGER_COLORTONE_CLEANGLASS at index 0 is
     * the cover.
     */
    NEW(titleRes = R.string.pack_title_new, filters = listOf(
            FilterInfo.COMP_GINGER_COLORTONE_CLEANGLASS,  //橙黄几何玻璃 (亮片)
            FilterInfo.COMP_COMPOSITION_PENCIL,  //复古素描 (彩色铅笔)
            FilterInfo.COMP_FLASHBACK_ILLUSION_LIGHT,  //通透自拍  （光粒子）
            FilterInfo.COMP_FUTURE_HSL_LIGHT,  //魔幻宫廷 （光粒子）
            FilterInfo.COMP_FALLOUT_PENCIL  //灰阶铅笔 （素描）
    )),
    /**
     * Has four COMP_ entries, which makes it the shortest list in the enum.
     * COMP_POP_BIGEYES_COLORTONE_ILLUSION is the cover.
     */
    CARTOON(titleRes = R.string.pack_title_cartoon, filters = listOf(
            FilterInfo.COMP_POP_BIGEYES_COLORTONE_ILLUSION, //萌视绮界(卡通版)
            FilterInfo.COMP_JAPAN_BIGEYES_COLORTONE_BLUR, //樱花之恋(卡通版)

            FilterInfo.COMP_SWAMPY_LOOKUP, //沼泽深处 （LUT）
            FilterInfo.COMP_FALLOUT_BIGEYES_LOOKUP_BLUR  //灰阶效以 卡通
    )),
    /**
     * Has six ART entries and is unlocked, with ART_HATCHING at index 0.
     */
    SKETCH(titleRes = R.string.pack_title_sketch, filters = listOf(
            FilterInfo.ART_HATCHING,
            FilterInfo.ART_JAPAN,
            FilterInfo.ART_VINCI_SKETCH,
            FilterInfo.ART_MOON,
            FilterInfo.ART_FREDDY,
            FilterInfo.ART_CRACKED
    )),
    /**
     * Has ten entries in groups of three, three and four, and ART_MONOCHROME is the cover.
     */
    ELEMENT(titleRes = R.string.pack_title_element, filters = listOf(
            FilterInfo.ART_MONOCHROME,
            FilterInfo.ART_HAZY,
            FilterInfo.ART_OVERCAST,

            FilterInfo.ART_CHOCOLATE,
            FilterInfo.ART_WINTRY,
            FilterInfo.ART_MOSAIC,

            FilterInfo.ART_GRAY,
            FilterInfo.ART_OCEAN,
            FilterInfo.ART_PINK_SKETCH,
            FilterInfo.ART_WONDERLAND
    )),
    /**
     * Has six ART entries and is the second-to-last unlocked pack.
     */
    ORIGIN(titleRes = R.string.pack_title_origin, filters = listOf(
            FilterInfo.ART_MYSTIC,
            FilterInfo.ART_COMPOSITION,
            FilterInfo.ART_MARE,

            FilterInfo.ART_DIABLO,
            FilterInfo.ART_GRID_SKETCH,
            FilterInfo.ART_FIRE
    )),
    /**
     * Has ten entries and is the last unlocked constant, so every pack from here on passes locked
     * = true.
     */
    RETRO(titleRes = R.string.pack_title_retro, filters = listOf(
            FilterInfo.ART_FLASHBACK,
            FilterInfo.ART_OIL,
            FilterInfo.ART_FRESCO,

            FilterInfo.ART_BRICKSTONE,
            FilterInfo.ART_PIXEL,
            FilterInfo.ART_PINKY,

            FilterInfo.ART_FAIRYTALE,
            FilterInfo.ART_SKETCH_CUBISM,
            FilterInfo.ART_FALLOUT,

            FilterInfo.ART_MEATSKETCH
    )),
    /**
     * Is the first locked pack, and it keeps the default coverIndex like all the others. Its ten
     * entries start with ART_CUBISM.
     */
    CLASSIC(titleRes = R.string.pack_title_classic, locked = true, filters = listOf(
            FilterInfo.ART_CUBISM,
            FilterInfo.ART_MUNCH,
            FilterInfo.ART_BEAUTY,

            FilterInfo.ART_EXPRESSIONISM,
            FilterInfo.ART_AUTUMN,
            FilterInfo.ART_OLD_SKETCH,

            FilterInfo.ART_CHARCOAL,
            FilterInfo.ART_INK,
            FilterInfo.ART_IMPRESSIONISM,

            FilterInfo.ART_FLOWER
    )),
    /**
     * Is locked and has ten entries laid out in groups of three, three, three and one, like
     * CLASSIC.
     */
    NEO(titleRes = R.string.pack_title_neo, locked = true, filters = listOf(
            FilterInfo.ART_GALAXY,
            FilterInfo.ART_CODE_RAIN,
            FilterInfo.ART_FUTURE,

            FilterInfo.ART_ABSTRACTIONISM,
            FilterInfo.ART_SANDY_BEACH,
            FilterInfo.ART_POSTER,

            FilterInfo.ART_SUMMER,
            FilterInfo.ART_CONFUSION,
            FilterInfo.ART_DARK_CUBISM,

            FilterInfo.ART_PRIDE
    )),
    /**
     * Is locked and has ten ART entries with no visual grouping.
     */
    LINES(titleRes = R.string.pack_title_lines, locked = true, filters = listOf(
            FilterInfo.ART_LINES,
            FilterInfo.ART_VINTAGE,
            FilterInfo.ART_SPACE,
            FilterInfo.ART_OLD_FASHIONED,
            FilterInfo.ART_DAEMON,
            FilterInfo.ART_ETCHED,
            FilterInfo.ART_VINCENT,
            FilterInfo.ART_JAUNDICE,
            FilterInfo.ART_OLDMAN,
            FilterInfo.ART_FAINT
    )),
    /**
     * Is locked with nine entries. ART_UNSTABLE shares this pack's name but sits at index 2, so it
     * is not the cover.
     */
    UNSTABLE(titleRes = R.string.pack_title_unstable, locked = true, filters = listOf(
            FilterInfo.ART_GOLD,
            FilterInfo.ART_DUNE,
            FilterInfo.ART_UNSTABLE,

            FilterInfo.ART_WRINKLY,
            FilterInfo.ART_GOBLIN,
            FilterInfo.ART_RIBBY,

            FilterInfo.ART_GLARES,
            FilterInfo.ART_GRIMY,
            FilterInfo.ART_ALPHABET
    )),
    /**
     * Is locked and has twelve entries, and ART_METALLIC at index 0 is the cover.
     */
    LIGHTS(titleRes = R.string.pack_title_lights, locked = true, filters = listOf(
            FilterInfo.ART_METALLIC,
            FilterInfo.ART_LIGHTNING,
            FilterInfo.ART_FIESTA,
            FilterInfo.ART_CRAZY,
            FilterInfo.ART_GOLEM,
            FilterInfo.ART_BURN,
            FilterInfo.ART_NEONLIGHT,
            FilterInfo.ART_VENOM,
            FilterInfo.ART_BRANDY,
            FilterInfo.ART_SPRINGTIME,
            FilterInfo.ART_PSYCHO,
            FilterInfo.ART_TURQUOISE
    )),
    /**
     * Is the last constant, so it has the highest ordinal, 15. Its thirteen entries form the
     * longest list, with ART_TRIPO as the cover.
     */
    TRIPO(titleRes = R.string.pack_title_tripo, locked = true, filters = listOf(
            FilterInfo.ART_TRIPO,
            FilterInfo.ART_REDGRASS,
            FilterInfo.ART_PASSE,

            FilterInfo.ART_INBLUE,
            FilterInfo.ART_GRID,
            FilterInfo.ART_SPACEGRID,

            FilterInfo.ART_SUBMARINE,
            FilterInfo.ART_TILE,
            FilterInfo.ART_HARDSTONE,
            FilterInfo.ART_SPAWN,
            FilterInfo.ART_HILLROCK,
            FilterInfo.ART_REPTILE,
            FilterInfo.ART_BLOSSOM
    ))
}
