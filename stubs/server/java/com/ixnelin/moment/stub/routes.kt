// Route registration of the replacement backend: one call per area file.
package com.ixnelin.moment.stub

internal fun StubServer.registerRoutes() {
    homeRoutes()
    newsRoutes()
    contactRoutes()
    imChannel()
    loginRoutes()
    scoreRoutes()
    liveRoutes()
    userRoutes()
}
