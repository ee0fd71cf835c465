/*
 * A result whose list, nav and ad lists are ListV2, so it carries no paging data.
 */
package com.melnodex.child.story.api.parse;

public class ResultV2 extends IResult<ListV2, ListV2, ListV2> {

}
