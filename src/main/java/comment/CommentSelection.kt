package comment

/** Told which comment row the user tapped. */
fun interface CommentSelection {
    fun onCommentSelected(data: Any)
}
