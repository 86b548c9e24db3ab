package pics.phocus

/**
 * One processing request: equal args mean the same request, so Processor.cancelIfNotActual keeps
 * a job running only while its args still equal the latest ones given to getInstance. userId is
 * written back by Processor once the server has issued one.
 */
data class ProcessorArgs(
    val filter: Filter? = null,
    var userId: String? = null,
    val imagePath: String
)
