"""Runs a wasadmin task: the wsadmin Jython script <action>.py in the build's base directory, run by
WebSphere's wsadmin tool (${was.home}/bin/wsadmin.sh), with the task's other attributes passed as
name=value arguments."""
import os

from java.io import BufferedReader, File, InputStreamReader
from java.lang import ProcessBuilder, System
from org.apache.tools.ant import Project


def wsadmin_path(antProject):
    was_home = antProject.getProperty('was.home')
    if was_home is None:
        raise ValueError("Property 'was.home' (the WebSphere installation directory) is not defined")
    if System.getProperty('os.name').lower().startswith('windows'):
        return os.path.join(was_home, 'bin', 'wsadmin.bat')
    return os.path.join(was_home, 'bin', 'wsadmin.sh')


def run_wasadmin(antProject, action, attrs):
    script = File(antProject.getBaseDir(), action + '.py').getAbsolutePath()
    command = [wsadmin_path(antProject), '-lang', 'jython', '-f', script]
    for name in attrs.keySet():
        if name != 'action':
            command.append('%s=%s' % (name, antProject.replaceProperties(attrs.get(name))))
    antProject.log('Running ' + ' '.join(command), Project.MSG_VERBOSE)
    builder = ProcessBuilder(command)
    builder.redirectErrorStream(True)
    process = builder.start()
    reader = BufferedReader(InputStreamReader(process.getInputStream()))
    line = reader.readLine()
    while line is not None:
        antProject.log(line)
        line = reader.readLine()
    code = process.waitFor()
    if code != 0:
        raise RuntimeError('wsadmin failed with exit code %d running %s' % (code, script))
