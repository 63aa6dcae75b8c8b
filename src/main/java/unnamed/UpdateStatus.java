/*
 * Six plain status constants covering normal, parse-failure, update and maintenance states.
 */
package unnamed;

public enum UpdateStatus {
    WORK_NORMAL,FAILED_PARSING, NEEDS_FORCED_UPDATE,NEEDS_OPTIONAL_UPDATE,FORCED_MAINTANENCE,OPTIONAL_MAINTANENCE;
}
