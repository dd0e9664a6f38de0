/*
 * List-view state whose init asks the owner to show the list.
 */
package com.tellalio.android.argus.insights

class ListState(owner: GraphOrListStateOwner) : GraphOrListState(GraphOrListStateType.LIST, owner) {

    override fun init() {
        owner.switchToListView()
    }
}
