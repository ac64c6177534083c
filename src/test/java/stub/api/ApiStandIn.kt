/*
 * Test rule: runs the API stand-in in process on a free port and points the app's API setting
 * (elbefen.api.base) at it for the test, then stops it and clears the setting.
 */
package stub.api

import org.junit.rules.ExternalResource

class ApiStandIn : ExternalResource() {
    lateinit var server: ApiStubServer
        private set

    override fun before() {
        server = ApiStubServer.start(0)
        System.setProperty("elbefen.api.base", server.baseUrl())
    }

    override fun after() {
        server.stop()
        System.clearProperty("elbefen.api.base")
    }
}
