/*
 * Boxes a raw result value (the success value or a Result.Failure) into a kotlin.Result object,
 * which Java cannot do itself: Result.box-impl has a name Java cannot call.
 */
@file:JvmName("ResultBox")

package app.glass

fun boxResult(value: Any?): Any = Result.success(value)
