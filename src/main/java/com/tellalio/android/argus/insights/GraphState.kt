/*
 * Graph-mode state: on init it tells its owner to switch to the graph view.
 */
package com.tellalio.android.argus.insights

class GraphState(owner: GraphOrListStateOwner) :
    GraphOrListState(GraphOrListStateType.GRAPH, owner) {
    override fun init() {
        owner.switchToGraphView()
    }
}
