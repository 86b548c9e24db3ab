package pics.phocus

/**
 * Returns a new Processor on every call; no instance is kept.
 */
internal object ProcessorCompanionInstance2 : () -> Processor {
    override fun invoke(): Processor = Processor()
}
