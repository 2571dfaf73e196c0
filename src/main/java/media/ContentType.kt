/*
 * Lists the two kinds of content: video and email.
 */
package media

enum class ContentType {
    VIDEO,
    EMAIL;
}
