// Stand-in for the purchases library's IAM login steps: the executor, the login task, the
// authorized operation and the login's success handler.
package unnamed

import java.util.UUID
import java.util.concurrent.Executor

/** Runs each step on the caller's thread. */
object Scheduler : Executor {
  override fun execute(command: Runnable) = command.run()
}

/** Kind 3: logs the signed-in user in (stores an access token), then reports success. */
class Task(
    private val identity: IdentityManager,
    private val scheduler: Scheduler,
    private val onSuccess: Action,
    private val onError: ErrorCallback,
    private val kind: Int,
) : () -> Unit {
  override fun invoke() =
      scheduler.execute {
        identity.auth.store("RC-access-" + identity.appUserId, UUID.randomUUID().toString())
        onSuccess()
      }
}

/** Kind 9: runs the authorized operation. */
class Task2(private val identity: IdentityManager, private val kind: Int, private val action: ThrottledAction) :
    () -> Unit {
  override fun invoke() {
    action.invoke(null)
  }
}

/** Kind 2: the login succeeded. */
class Action(private val kind: Int, private val core: PurchasesCore) : () -> Unit {
  override fun invoke() = core.finishLogin(true)
}
