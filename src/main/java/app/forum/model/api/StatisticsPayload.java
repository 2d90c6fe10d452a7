/*
 * ForumManager.getStatistics has Gson fill it from the data of a statistics reply.
 */
package app.forum.model.api;

/**
 * The forum's counts; each is null when the forum does not give it.
 */
public class StatisticsPayload {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}
