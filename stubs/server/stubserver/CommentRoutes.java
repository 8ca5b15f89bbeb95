// Local replacement server for the app's back ends (test source root, not part of the app).
package stubserver;

final class CommentRoutes implements Router.Routes {

	@Override
	public void register(Router router, State state) {
	}
}
