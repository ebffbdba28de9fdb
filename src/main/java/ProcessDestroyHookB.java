/**
 * Shutdown hook that destroys the given child process when the JVM exits.
 */
final class ProcessDestroyHookB extends Thread
{
    final Process process;

    ProcessDestroyHookB(Process process)
    {
        this.process = process;
    }

    @Override
    public void run()
    {
        System.out.println("kill process");
        this.process.destroy();
    }
}
